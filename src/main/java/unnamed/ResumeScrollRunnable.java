package unnamed;

import android.os.Handler;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

/**
 * Run shortly after the phone room resumes: marks it as the room on screen, scrolls to the last message and starts the
 * poll.
 */
public final class ResumeScrollRunnable implements Runnable {
    private final ChatRoomFragment fragment;

    public ResumeScrollRunnable(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed()) {
            return;
        }
        ChatVisibility.room = fragment;
        LoadMessagesTask.scrollDown(ChatRoomFragment.getChatContainer(fragment));
        Handler handler = ChatRoomFragment.getHandler(fragment);
        handler.removeCallbacks(ChatRoomFragment.getPollRunnable(fragment));
        handler.post(ChatRoomFragment.getPollRunnable(fragment));
    }
}
