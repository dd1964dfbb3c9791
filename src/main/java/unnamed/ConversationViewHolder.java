/*
 * Caches the child views of one conversation row, stored as the row's tag so ConversationAdapter
 * finds them without searching the layout again on reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ConversationViewHolder {
    final ConversationAdapter adapter;
    TextView contactEmail;
    TextView contactImage;
    TextView contactName;
    RelativeLayout messageContainer;
    TextView messageText;
    ImageView platformImage;
    TextView timeAgo;
    TextView unreadCount;

    ConversationViewHolder(ConversationAdapter conversationAdapter) {
        this.adapter = conversationAdapter;
    }
}
