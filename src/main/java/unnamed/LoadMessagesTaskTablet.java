/*
 * Runs the same poll turn as LoadMessagesTask for the tablet room. It reuses the inherited
 * download and conversation work and replaces only show, which drives the tablet fragment's
 * message list, spinner, container and poll runnable.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

import java.util.ArrayList;

/**
 * One turn of the tablet room's poll (see LoadMessagesTask).
 */
public final class LoadMessagesTaskTablet extends LoadMessagesTask {
    private final ChatRoomFragmentTablet fragment;

    public LoadMessagesTaskTablet(ChatRoomFragmentTablet fragment) {
        // Uses the constructor that leaves the parent's fragment null; overriding show is what
        // keeps that field unread.
        super(fragment.getActivity(), ChatRoomFragmentTablet.getUserIdDevice(fragment), ChatRoomFragmentTablet.getDeviceId(fragment));
        this.fragment = fragment;
    }

    @Override
    void show(ArrayList<ChatMessage> messages) {
        ArrayList<ChatMessage> fresh = unseen(messages, fragment.messageIndexById);
        fragment.showMessages(fresh);
        ChatRoomFragmentTablet.getLoadingSpinner(fragment).setVisibility(View.GONE);
        if (!fresh.isEmpty()) {
            scrollDown(ChatRoomFragmentTablet.getChatContainer(fragment));
        }
        ChatRoomFragmentTablet.getHandler(fragment).postDelayed(ChatRoomFragmentTablet.getPollRunnable(fragment), POLL_DELAY);
    }
}
