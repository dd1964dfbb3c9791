/*
 * Binds chat contacts to list rows that use the entrance animation of AnimatedListAdapter. The
 * constructor sets up the shared image loader and its display options. createView reuses or
 * inflates a row and caches its views in a ContactViewHolder tag. It then fills in the name,
 * email, avatar colour and glyph, platform icon and banned marker. Each bind attaches fresh click
 * listeners holding the current contact: the info icon opens the profile and the message area
 * opens the chat.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;

import java.util.List;

import net.bridario.uctl8479id4300.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public final class ContactAdapter extends AnimatedListAdapter {
    /**
     * Used to inflate rows and read resources; the click listeners reach it through the adapter.
     */
    final Context context;
    DisplayImageOptions displayOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public ContactAdapter(Activity context, SpeedScrollListener scrollListener, List<ChatContact> list) {
        super(context, scrollListener, list);
        this.context = context;
        // Initialises the process-wide ImageLoader singleton with default settings.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // The display options use the launcher icon while loading and a default image for an empty
        // URI. They enable memory and disk caching, respect EXIF orientation, and decode to
        // RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.ic_launcher_app);
        optionsBuilder.showImageForEmptyUri(R.drawable.default_img);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        this.displayOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public final View createView(int position, View convertView, ViewGroup parent) {
        ChatContact contact = (ChatContact) getItem(position);
        // A recycled view is reused only if its tag is a ContactViewHolder; otherwise a fresh row
        // is inflated, and its child views are looked up once and stored in the tag.
        if (!(convertView != null && (convertView.getTag() instanceof ContactViewHolder))) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            // Passing parent with attachToRoot false gives the row layout params from the list
            // without adding it, since the list attaches rows itself.
            convertView = inflater.inflate(R.layout.chat_contacto_row, parent, false);
            ContactViewHolder viewHolder = new ContactViewHolder(this);
            convertView.findViewById(R.id.rootNode);
            viewHolder.messageContainer = (RelativeLayout) convertView.findViewById(R.id.layMessageContainer);
            viewHolder.contactImage = (TextView) convertView.findViewById(R.id.txtContactImage);
            // The avatar and info fields use the icon typeface, so their text renders as glyphs.
            viewHolder.contactImage.setTypeface(AppConfig.getIconTypeface(this.context));
            viewHolder.platformImage = (ImageView) convertView.findViewById(R.id.imgPlatform);
            viewHolder.bannedImage = (ImageView) convertView.findViewById(R.id.txtBannedImage);
            viewHolder.contactName = (TextView) convertView.findViewById(R.id.txtContactName);
            viewHolder.contactEmail = (TextView) convertView.findViewById(R.id.txtContactEmail);
            viewHolder.infoContact = (TextView) convertView.findViewById(R.id.txtInfoContact);
            viewHolder.infoContact.setTypeface(AppConfig.getIconTypeface(this.context));
            convertView.setTag(viewHolder);
        }
        // The holder's fields are rewritten below because a recycled row still shows the previous
        // contact's values.
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        holder.contactName.setText(contact.getName());
        holder.contactEmail.setText(contact.getEmail());
        String colorName = "";
        // The contact's avatar colour name must match an AvatarColor constant, because valueOf
        // throws IllegalArgumentException otherwise. Each constant maps to a hex colour that is
        // parsed below into an ARGB int; for example, RED gives "#f44236".
        switch (AvatarColor.valueOf(contact.getAvatarColor())) {
            case YELLOW:
                colorName = "#ffa626";
                break;
            case ORANGE:
                colorName = "#fd5621";
                break;
            case RED:
                colorName = "#f44236";
                break;
            case PINK:
                colorName = "#ea467e";
                break;
            case PURPLE:
                colorName = "#a24cb1";
                break;
            case DARKBLUE:
                colorName = "#5167e6";
                break;
            case LIGHTBLUE:
                colorName = "#29b4f4";
                break;
            case DARKGREEN:
                colorName = "#4cb050";
                break;
            case LIGHTGREEN:
                colorName = "#8cc24a";
                break;
            case BROWN:
                colorName = "#785448";
                break;
        }
        int color = Color.parseColor(colorName);
        holder.contactImage.setTextColor(color);
        // The colour travels with the listener, which stores it in
        // ChatActivity.selectedContactColor when the icon is tapped.
        holder.infoContact.setOnClickListener(new ContactProfileClickListener(this, contact, color));
        // A platform equal to the localized "android" string gets the Android icon; any other
        // value shows the Apple icon.
        if (contact.getPlatform().equals(this.context.getResources().getString(R.string.android))) {
            holder.platformImage.setImageResource(R.drawable.user_android);
        } else {
            holder.platformImage.setImageResource(R.drawable.user_apple);
        }
        // Gender glyphs of the avatar typeface
        if (contact.getGender().equals(this.context.getResources().getString(R.string.hombre))) {
            holder.contactImage.setText("¡");
        } else if (contact.getGender().equals(this.context.getResources().getString(R.string.mujer))) {
            holder.contactImage.setText("¢");
        }
        holder.messageContainer.setOnClickListener(new ContactChatClickListener(this, contact));
        // Any banned value other than "0" shows the marker. INVISIBLE hides it but keeps its
        // space, so the row layout does not shift.
        if (!contact.getBanned().equals("0")) {
            holder.bannedImage.setVisibility(View.VISIBLE);
        } else {
            holder.bannedImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
