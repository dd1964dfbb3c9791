package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

/**
 * A photo row of the phone room loaded: the row has grown, so the room scrolls to its end again.
 */
public final class ImageLoadedListener extends SimpleImageLoadingListener {
    private final ChatRoomFragment fragment;

    public ImageLoadedListener(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LoadMessagesTask.scrollDown(ChatRoomFragment.getChatContainer(fragment));
    }
}
