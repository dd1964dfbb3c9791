package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

import java.io.ByteArrayOutputStream;

/**
 * "Send the photo?" accepted in the phone room: sends the picked photo as a JPEG.
 */
public final class SendPhotoConfirmListener implements DialogInterface.OnClickListener {
    private final ChatRoomFragment fragment;
    private final Bitmap photo;

    public SendPhotoConfirmListener(ChatRoomFragment fragment, Bitmap photo) {
        this.fragment = fragment;
        this.photo = photo;
    }

    /** The photo as Base64 JPEG, the form the server takes for an "image" message. */
    static String encode(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SendTextTask task = new SendTextTask(fragment, fragment.getActivity(), encode(photo), "image");
        ChatRoomFragment.setSendTask(fragment, task);
        task.execute(new String[0]);
    }
}
