package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * "Send the photo?" accepted in the tablet room: sends the picked photo as a JPEG.
 */
public final class SendPhotoConfirmListenerTablet implements DialogInterface.OnClickListener {
    private final ChatRoomFragmentTablet fragment;
    private final Bitmap photo;

    public SendPhotoConfirmListenerTablet(ChatRoomFragmentTablet fragment, Bitmap photo) {
        this.fragment = fragment;
        this.photo = photo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SendMessageTask(fragment, fragment.getActivity(), SendPhotoConfirmListener.encode(photo), "image").execute();
    }
}
