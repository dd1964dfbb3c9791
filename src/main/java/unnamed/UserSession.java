package unnamed;

/**
 * The device's session with the push service, held by AppGlobals once the device is registered.
 */
public final class UserSession {
    public final String registrationId;

    public UserSession(String registrationId) {
        this.registrationId = registrationId;
    }
}
