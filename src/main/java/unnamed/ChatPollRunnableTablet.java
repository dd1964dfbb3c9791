package unnamed;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * The tablet room's poll: each run loads the new messages (the task schedules the next run).
 */
public final class ChatPollRunnableTablet implements Runnable {
    private final ChatRoomFragmentTablet fragment;

    public ChatPollRunnableTablet(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        LoadMessagesTaskTablet task = new LoadMessagesTaskTablet(fragment);
        ChatRoomFragmentTablet.setLoadTask(fragment, task);
        task.execute();
    }
}
