package unnamed;

/**
 * Reports a post on the user's Facebook wall like any share. Its message is the id of the notification posted, which
 * is what the detail screens hand their share control.
 */
public final class FacebookWallTask extends FacebookShareTask {

    @Override
    public void setMessage(String message) {
        this.notificationId = message;
    }
}
