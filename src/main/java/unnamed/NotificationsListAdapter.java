/*
 * Suggests notifications for the search field: a filter keeps those whose title contains the typed
 * text, ignoring case, and shows them with the inherited row layout. Matches replace only the rows
 * shown, never the notification list itself, so a later notifyDataSetChanged brings back every
 * notification.
 */
package unnamed;

import android.app.Activity;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bridario.core.v1.commons.model.Notification;

/**
 * The search field's suggestions: the notifications whose title contains the typed text.
 */
public class NotificationsListAdapter extends NotificationsPagerAdapter implements Filterable {

	public NotificationsListAdapter(Activity activity, List<Notification> notifications) {
		super(activity, AppConfig.getInstance(activity).categories, notifications);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes empty text, which every non-null title contains, so
				// all titled notifications match; typing "sale" matches a title "Summer SALE".
				String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
				List<Notification> found = new ArrayList<Notification>();
				// Iterates a copy because filtering runs off the main thread while background
				// tasks may change the list.
				for (Notification notification : new ArrayList<Notification>(notifications))
					if (notification.getTitle() != null
							&& notification.getTitle().toLowerCase(Locale.getDefault()).contains(text))
						found.add(notification);
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				show((List<Notification>) results.values);
			}

			@Override
			public CharSequence convertResultToString(Object result) {
				// Picking a suggestion puts its title into the field.
				return ((Notification) result).getTitle();
			}
		};
	}
}
