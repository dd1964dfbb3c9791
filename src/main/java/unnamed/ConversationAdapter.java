/*
 * Binds recent conversations to animated list rows. createView reuses a row whose tag is a
 * ConversationViewHolder or inflates a new one. It then fills in the name, email, a relative time
 * from the last message date, the avatar colour, the platform icon and the unread count. Tapping
 * the message area opens the chat through a ConversationClickListener built on each bind with that
 * row's contact.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;

import java.util.Calendar;
import java.util.List;

import net.bridario.uctl8479id4300.R;

public final class ConversationAdapter extends AnimatedListAdapter {
    final Context context;
    private Handler handler = new Handler();
    private final List<ChatContact> items;

    public ConversationAdapter(Activity context, SpeedScrollListener scrollListener, List<ChatContact> list) {
        super(context, scrollListener, list);
        this.context = context;
        this.items = list;
    }

    @Override
    public final View createView(int position, View convertView, ViewGroup parent) {
        ChatContact contact = (ChatContact) getItem(position);
        // Inflation and view lookup happen only when no suitable recycled row exists; the holder
        // keeps the lookups for later binds.
        if (!(convertView != null && (convertView.getTag() instanceof ConversationViewHolder))) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.chat_last_conversation_row, parent, false);
            ConversationViewHolder viewHolder = new ConversationViewHolder(this);
            convertView.findViewById(R.id.layMessageContainer);
            viewHolder.contactImage = (TextView) convertView.findViewById(R.id.txtContactImage);
            viewHolder.contactImage.setTypeface(AppConfig.getIconTypeface(this.context));
            viewHolder.platformImage = (ImageView) convertView.findViewById(R.id.imgPlatform);
            viewHolder.contactName = (TextView) convertView.findViewById(R.id.txtContactName);
            viewHolder.contactEmail = (TextView) convertView.findViewById(R.id.txtContactEmail);
            viewHolder.messageContainer = (RelativeLayout) convertView.findViewById(R.id.layMessageContainer);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.txtMessageImage);
            // The message and avatar fields use the icon typeface, so their text renders as
            // glyphs.
            viewHolder.messageText.setTypeface(AppConfig.getIconTypeface(this.context));
            viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.txtNumMessage);
            viewHolder.timeAgo = (TextView) convertView.findViewById(R.id.txtTimeAgo);
            convertView.setTag(viewHolder);
        }
        ConversationViewHolder holder = (ConversationViewHolder) convertView.getTag();
        holder.contactName.setText(contact.getName());
        holder.contactEmail.setText(contact.getEmail());
        // Calendar.getInstance uses the default time zone, so the stored date is read as
        // device-local time.
        Calendar cal = Calendar.getInstance();
        String fecha = contact.getLastMessageDate();
        long timeInMilis = 0;
        // Date is read as "yyyy-MM-dd HH:mm:ss"; "0" means no message yet
        if (!fecha.equals("0")) {
            // Fixed offsets select each field: 0-4 year, 5-7 month, 8-10 day, 11-13 hour, 14-16
            // minute, 17-19 second. The month has 1 subtracted because Calendar months start at 0,
            // so "05" becomes month 4. A shorter string or non-numeric digits throw an exception.
            cal.set(Integer.valueOf(fecha.substring(0, 4)).intValue(), Integer.valueOf(fecha.substring(5, 7)).intValue() - 1, Integer.valueOf(fecha.substring(8, 10)).intValue(), Integer.valueOf(fecha.substring(11, 13)).intValue(), Integer.valueOf(fecha.substring(14, 16)).intValue(), Integer.valueOf(fecha.substring(17, 19)).intValue());
            timeInMilis = cal.getTimeInMillis();
        }
        // A date of "0" passes 0 milliseconds to the formatter.
        holder.timeAgo.setText(TimeAgoFormatter.format(timeInMilis, this.context));
        String avatarColor = contact.getAvatarColor();
        String colorName = "";
        // valueOf throws IllegalArgumentException for a name outside AvatarColor. Each constant
        // maps to a hex colour; for example, DARKBLUE gives "#5167e6".
        switch (AvatarColor.valueOf(avatarColor)) {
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
        // Only the localized "android" platform string shows the Android icon; anything else shows
        // the Apple one.
        if (contact.getPlatform().equals(this.context.getResources().getString(R.string.android))) {
            holder.platformImage.setImageResource(R.drawable.user_android);
        } else {
            holder.platformImage.setImageResource(R.drawable.user_apple);
        }
        // With unread messages, the message glyph takes the contact's colour and the count badge
        // is shown. Otherwise the glyph uses the read-message colour and the badge is hidden with
        // INVISIBLE, keeping its space.
        if (contact.getUnreadCount() > 0) {
            holder.messageText.setTextColor(color);
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(contact.getUnreadCount()));
        } else {
            holder.messageText.setTextColor(this.context.getResources().getColor(R.color.chat_readed_msg));
            holder.unreadCount.setVisibility(View.INVISIBLE);
        }
        // A new listener on each bind keeps a recycled row from opening the previous contact's
        // chat.
        holder.messageContainer.setOnClickListener(new ConversationClickListener(this, contact));
        return convertView;
    }
}
