package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;

/**
 * A photo of the tablet room tapped: opens the photo (its URL) in the device's viewer.
 */
public final class PhotoClickListener implements View.OnClickListener {
    private final ChatRoomFragmentTablet fragment;
    private final ChatMessage message;

    public PhotoClickListener(ChatRoomFragmentTablet fragment, ChatMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.msg)));
    }
}
