package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.uctl8479id4300.R;
import com.squareup.picasso.Picasso;

/**
 * Rows of a notification list: cover image, title, category and date, a mark while unread, and a
 * highlight while selected. Cover images are not loaded while the list scrolls.
 */
public class NotificationsPagerAdapter extends BaseAdapter {

	final Activity activity;
	final Map<Integer, CategoryInfo> categories;
	/** The list's notifications, which the list's tasks change in the background. */
	final List<Notification> notifications;
	/** The rows shown: a copy of the notifications taken on the main thread at each change. */
	private List<Notification> items;
	/** Set by ListScrollListener while the list moves. */
	public boolean scrolling;

	public NotificationsPagerAdapter(Activity activity, Map<Integer, CategoryInfo> categories, List<Notification> notifications) {
		this.activity = activity;
		this.categories = categories;
		this.notifications = notifications;
		this.items = new ArrayList<Notification>(notifications);
	}

	/** Random order (toolbar action 3); SortRunnable sorts the list back. */
	public void shuffle() {
		Collections.shuffle(notifications);
	}

	@Override
	public void notifyDataSetChanged() {
		show(new ArrayList<Notification>(notifications));
	}

	void show(List<Notification> shown) {
		items = shown;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.row_notification, parent, false);
		Notification notification = items.get(position);
		CategoryInfo category = categories.get(notification.getCategory());
		((TextView) row.findViewById(R.id.rowTitle)).setText(notification.getTitle());
		((TextView) row.findViewById(R.id.rowCategory)).setText(category == null ? "" : category.name);
		((TextView) row.findViewById(R.id.rowDate)).setText(
				DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(notification.getStartDate())));
		row.findViewById(R.id.rowNewMark).setVisibility(notification.isNew() ? View.VISIBLE : View.INVISIBLE);
		row.setBackgroundResource(notification.isSelected() ? R.color.notification_selected : android.R.color.transparent);
		ImageView cover = (ImageView) row.findViewById(R.id.rowCover);
		cover.setImageDrawable(null);
		if (!scrolling && notification.getCoverImage() != null)
			Picasso.with(activity).load(notification.getCoverImage()).into(cover);
		return row;
	}
}
