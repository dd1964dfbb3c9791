package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The screen that holds the chat lists: ChatActivity on a phone, ChatMainTabletFragment on a tablet. The adapters and
 * tasks of the lists reach it from their context through {@link #of}.
 */
public interface ChatHost {

    void openChat(String contactId, String contactName);

    /** Shows again the contact list stored in prefs "jsonChatContactList". */
    void refreshContactList();

    void showProfile(String profileJson);

    /** The context itself (phone) or the ChatHost fragment of its activity (tablet). */
    static ChatHost of(Context context) {
        if (context instanceof ChatHost) {
            return (ChatHost) context;
        }
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatHost) {
                return (ChatHost) fragment;
            }
        }
        return null;
    }
}
