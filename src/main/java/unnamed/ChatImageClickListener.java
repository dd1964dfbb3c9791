package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

/**
 * A photo of the phone room tapped: opens the photo (its URL) in the device's viewer.
 */
public final class ChatImageClickListener implements View.OnClickListener {
    private final ChatRoomFragment fragment;
    private final ChatMessage message;

    public ChatImageClickListener(ChatRoomFragment fragment, ChatMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.msg)));
    }
}
