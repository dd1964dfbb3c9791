package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * A photo row of the tablet room loaded: the row has grown, so the room scrolls to its end again.
 */
public final class ImageLoadSuccessListener extends SimpleImageLoadingListener {
    private final ChatRoomFragmentTablet fragment;

    public ImageLoadSuccessListener(ChatRoomFragmentTablet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LoadMessagesTask.scrollDown(ChatRoomFragmentTablet.getChatContainer(fragment));
    }
}
