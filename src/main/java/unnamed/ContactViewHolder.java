/*
 * Holds the child views of one contact row, stored as the row's tag so ContactAdapter looks them
 * up only when the row is inflated.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactViewHolder {
    final ContactAdapter adapter;
    ImageView bannedImage;
    TextView contactEmail;
    TextView contactImage;
    TextView contactName;
    TextView infoContact;
    RelativeLayout messageContainer;
    ImageView platformImage;

    ContactViewHolder(ContactAdapter contactAdapter) {
        this.adapter = contactAdapter;
    }
}
