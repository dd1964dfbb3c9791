/*
 * Reuses SendTextTask's send, with the tablet fragment's device id as the recipient. It overrides
 * show so that the stored reply reaches the room through the tablet fragment's showMessages, after
 * which the chat scrolls to the bottom.
 */
package unnamed;

import android.content.Context;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

import java.util.ArrayList;

/**
 * Sends a message of the tablet room (see SendTextTask).
 */
public final class SendMessageTask extends SendTextTask {
    private final ChatRoomFragmentTablet fragment;

    public SendMessageTask(ChatRoomFragmentTablet fragment, Context context, String msg, String type) {
        super(context, ChatRoomFragmentTablet.getUserIdDevice(fragment), msg, type);
        this.fragment = fragment;
    }

    @Override
    void show(ArrayList<ChatMessage> sent) {
        fragment.showMessages(LoadMessagesTask.unseen(sent, fragment.messageIndexById));
        LoadMessagesTask.scrollDown(ChatRoomFragmentTablet.getChatContainer(fragment));
    }
}
