/*
 * Starts loading the tapped contact's profile and records the contact's avatar colour in
 * ChatActivity's shared field.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.chat.ChatActivity;

final class ContactProfileClickListener implements View.OnClickListener {
    private final ChatContact item;
    final ContactAdapter adapter;
    private final int color;

    ContactProfileClickListener(ContactAdapter contactAdapter, ChatContact item, int color) {
        this.adapter = contactAdapter;
        this.item = item;
        this.color = color;
    }

    @Override
    public final void onClick(View v) {
        String contactName = this.item.getName();
        String contactID = this.item.getId();
        String userBannedStatus = this.item.getBanned();
        String contactPlatform = this.item.getPlatform();
        // The banned flag and platform go with the task, which copies them into ChatActivity only
        // if the profile request succeeds.
        ProfileFetchTask profileTask = new ProfileFetchTask(this.adapter.context, contactName, contactID, userBannedStatus, contactPlatform);
        profileTask.execute(new String[0]);
        // The colour is stored at once, before the asynchronous fetch finishes, and stays even if
        // the fetch fails.
        ChatActivity.selectedContactColor = this.color;
    }
}
