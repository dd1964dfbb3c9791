package unnamed;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * Progress callback of a tablet room photo; holds only its room (no progress is shown).
 */
public final class ImageLoadFailureListener implements ImageLoadCallback {
    final ChatRoomFragmentTablet fragment;

    public ImageLoadFailureListener(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }
}
