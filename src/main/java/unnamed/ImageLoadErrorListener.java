package unnamed;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

/**
 * Progress callback of a phone room photo; holds only its room (no progress is shown).
 */
public final class ImageLoadErrorListener implements ImageLoadCallback {
    final ChatRoomFragment fragment;

    public ImageLoadErrorListener(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }
}
