package unnamed;

import android.os.Handler;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * Run shortly after the tablet room resumes: marks it as the room on screen, scrolls to the last message and starts
 * the poll.
 */
public final class DelayedScrollRunnable implements Runnable {
    private final ChatRoomFragmentTablet fragment;

    public DelayedScrollRunnable(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed()) {
            return;
        }
        ChatVisibility.room = fragment;
        LoadMessagesTask.scrollDown(ChatRoomFragmentTablet.getChatContainer(fragment));
        Handler handler = ChatRoomFragmentTablet.getHandler(fragment);
        handler.removeCallbacks(ChatRoomFragmentTablet.getPollRunnable(fragment));
        handler.post(ChatRoomFragmentTablet.getPollRunnable(fragment));
    }
}
