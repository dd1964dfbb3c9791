/*
 * Opens the chat with the tapped contact, first marking in ChatActivity that the chat was reached
 * from the contact list.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.chat.ChatActivity;

final class ContactChatClickListener implements View.OnClickListener {
    private final ChatContact item;
    final ContactAdapter adapter;

    ContactChatClickListener(ContactAdapter contactAdapter, ChatContact item) {
        this.adapter = contactAdapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The id and name come from the contact captured when the row was bound.
        String contactID = this.item.getId();
        String contactName = this.item.getName();
        ChatActivity.openedFromContactList = true;
        ChatHost.of(this.adapter.context).openChat(contactID, contactName);
    }
}
