/*
 * Holds one notification's fields with plain accessors and flattens them to a Parcel.
 * writeToParcel and the private Parcel constructor must handle the twelve fields in the same order
 * and with the same types, because a Parcel carries no field names. The public two-argument
 * constructor is the way into the private one, and CREATOR is a NotificationBaseCreator.
 */
package net.bridario.core.v1.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.NotificationBaseCreator;

/**
 * A notification as the backend publishes it and tbl_notifications stores it. It travels between
 * screens as a Parcelable (extra com.bridario.puublix2.extra.notification); every Parcel comes back
 * as a NotificationBase, subclasses included, because only this class has a CREATOR.
 */
public class NotificationBase implements Parcelable {

	private String _id;
	private int versionCode;
	private int category;
	/**
	 * These are longs compared numerically; Notification sorts lists by startDate, then by
	 * creationDate, newest first.
	 */
	private long creationDate;
	private long startDate;
	private long endDate;
	private String coverImage;
	private String title;
	private String description;
	private String dateCalendar;
	/**
	 * Travels in the Parcel as an int: 1 for true, 0 for false.
	 */
	private boolean isNew;
	/** "0" or null for a notification that may be announced in the status bar. */
	private String silentScheduled;

	/**
	 * Parcelable requires a public static field with this name so the platform can rebuild
	 * instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new NotificationBaseCreator();

	public NotificationBase() {
	}

	private NotificationBase(Parcel in) {
		_id = in.readString();
		versionCode = in.readInt();
		category = in.readInt();
		creationDate = in.readLong();
		startDate = in.readLong();
		endDate = in.readLong();
		coverImage = in.readString();
		title = in.readString();
		description = in.readString();
		dateCalendar = in.readString();
		// Any value other than 1 reads back as false.
		isNew = in.readInt() == 1;
		silentScheduled = in.readString();
	}

	/**
	 * The second argument is never used; it lets the creator reach the private constructor.
	 */
	public NotificationBase(Parcel in, NotificationBase base) {
		this(in);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the Parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A new field must be written here and read at the same position in the Parcel
		// constructor; a mismatch shifts every later read.
		out.writeString(_id);
		out.writeInt(versionCode);
		out.writeInt(category);
		out.writeLong(creationDate);
		out.writeLong(startDate);
		out.writeLong(endDate);
		out.writeString(coverImage);
		out.writeString(title);
		out.writeString(description);
		out.writeString(dateCalendar);
		out.writeInt(isNew ? 1 : 0);
		out.writeString(silentScheduled);
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDateCalendar() {
		return dateCalendar;
	}

	public void setDateCalendar(String dateCalendar) {
		this.dateCalendar = dateCalendar;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getSilentScheduled() {
		return silentScheduled;
	}

	public void setSilentScheduled(String silentScheduled) {
		this.silentScheduled = silentScheduled;
	}
}
