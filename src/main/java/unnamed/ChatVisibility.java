package unnamed;

import android.support.v4.app.Fragment;

/**
 * What of the chat is on screen, read by the push tasks to choose between refreshing it and posting a notification.
 */
public final class ChatVisibility {
    /** Phone room (ChatRoomFragment) paused. */
    public static boolean chatPaused;
    /** Tablet room (ChatRoomFragmentTablet) hidden. */
    public static boolean roomHidden;
    /** The room that last came to the front (set by its resume runnable). */
    public static Fragment room;
    /** A contact or conversation list is on screen (it refreshes itself on "UpdateChatList"). */
    public static boolean listShown;

    private ChatVisibility() {
    }
}
