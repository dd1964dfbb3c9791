package net.bridario.core.v1.commons.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.NotificationsContract;

/**
 * A notification of a list: a NotificationBase that can be selected and that reads and deletes its
 * own row through NotificationsProvider. setContext must be called before markAsRead or delete.
 * Lists sort newest first (start date, then creation date).
 */
public class Notification extends NotificationBase implements Comparable<Notification> {

	private Context context;
	private boolean selected;

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The row of this notification: notifications/<_id>. */
	private Uri getUri() {
		return Uri.withAppendedPath(NotificationsContract.CONTENT_URI, get_id());
	}

	/**
	 * Stores is_new = 0 for this notification and tells the open lists (notification_read).
	 */
	public void markAsRead() {
		setNew(false);
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		context.getContentResolver().update(getUri(), values, null, null);
		context.sendBroadcast(new Intent("com.bridario.puublix2.action.notification_read"));
	}

	/**
	 * Deletes the row; the provider's triggers delete its images, videos and locations.
	 */
	public boolean delete() {
		return context.getContentResolver().delete(getUri(), null, null) > 0;
	}

	@Override
	public int compareTo(Notification other) {
		if (getStartDate() != other.getStartDate())
			return getStartDate() > other.getStartDate() ? -1 : 1;
		if (getCreationDate() != other.getCreationDate())
			return getCreationDate() > other.getCreationDate() ? -1 : 1;
		return 0;
	}
}
