/*
 * Tablet form of the push task: ChatFallbackTask keeps the download and the choice between
 * refreshing a room and posting a notification, while these overrides find the tablet room on
 * screen, run its poll at once and build the notification's intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * Run on a tablet when a chat push arrives (see ChatFallbackTask); the notification opens MainActivityTablet with the
 * "chatTablet" extras.
 */
public final class ChatTask extends ChatFallbackTask {

    public ChatTask(Context context) {
        super(context);
    }

    @Override
    String openRoom() {
        // A hidden tablet room gives null, so no message matches it and every room with news is
        // announced by notification instead.
        if (ChatVisibility.room instanceof ChatRoomFragmentTablet && !ChatVisibility.roomHidden) {
            return ChatRoomFragmentTablet.getUserIdDevice((ChatRoomFragmentTablet) ChatVisibility.room);
        }
        return null;
    }

    @Override
    void loadNow() {
        ChatRoomFragmentTablet room = (ChatRoomFragmentTablet) ChatVisibility.room;
        Handler handler = ChatRoomFragmentTablet.getHandler(room);
        // Removing the queued poll before posting it leaves a single run pending, so the room does
        // not load twice.
        handler.removeCallbacks(ChatRoomFragmentTablet.getPollRunnable(room));
        handler.post(ChatRoomFragmentTablet.getPollRunnable(room));
    }

    @Override
    Intent chatIntent(String room, String userName, int numRooms) {
        Intent intent = new Intent(context, MainActivityTablet.class);
        intent.putExtra("chatTablet", true);
        intent.putExtra("id_user_device", room);
        intent.putExtra("userName", userName);
        intent.putExtra("numRooms", numRooms);
        return intent;
    }
}
