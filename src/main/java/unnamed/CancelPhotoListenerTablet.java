package unnamed;

import android.content.DialogInterface;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * "Send the photo?" refused in the tablet room: closes the dialog, nothing is sent.
 */
public final class CancelPhotoListenerTablet implements DialogInterface.OnClickListener {
    final ChatRoomFragmentTablet fragment;

    public CancelPhotoListenerTablet(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
