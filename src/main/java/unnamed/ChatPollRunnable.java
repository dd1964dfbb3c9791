package unnamed;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

/**
 * The phone room's poll: each run loads the new messages (the task schedules the next run).
 */
public final class ChatPollRunnable implements Runnable {
    private final ChatRoomFragment fragment;

    public ChatPollRunnable(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        LoadMessagesTask task = new LoadMessagesTask(fragment);
        ChatRoomFragment.setLoadTask(fragment, task);
        task.execute();
    }
}
