package unnamed;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * The tablet room's poll: each run loads the new messages (the task schedules the next run).
 */
public final class ScrollChatRunnable2 implements Runnable {
    private final ChatRoomFragmentTablet fragment;

    public ScrollChatRunnable2(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        LoadMessagesTask2 task = new LoadMessagesTask2(fragment);
        ChatRoomFragmentTablet.setLoadTask(fragment, task);
        task.execute();
    }
}
