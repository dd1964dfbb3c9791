/*
 * Opens the chat with the conversation's contact through the ChatHost of the adapter's context,
 * using the id and name captured when the row was bound.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.chat.ChatActivity;

final class ConversationClickListener implements View.OnClickListener {
    private final ChatContact item;
    final ConversationAdapter adapter;

    ConversationClickListener(ConversationAdapter conversationAdapter, ChatContact item) {
        this.adapter = conversationAdapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        String contactID = this.item.getId();
        String contactName = this.item.getName();
        ChatHost.of(this.adapter.context).openChat(contactID, contactName);
    }
}
