/*
 * Builds a notification's detail screen from the parcelable argument plus its rows in the images,
 * videos and locations providers, and routes three actions through one click handler. onCreate
 * marks a new notification read; onCreateView finds the views, then fills header, content, extras
 * and actions in that order. The public static accessors and load methods take the fragment as a
 * parameter, so code holding only a fragment reference can read its state and redraw it. The
 * static shown field lets the host relay the Facebook login result, while the reminder's result is
 * handled here and becomes an alarm.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.bridario.core.v1.commons.customcontrols.FacebookButton;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v1.commons.ui.SetDateSettingsDialog;
import net.bridario.core.v2.tablet.AlarmSettingsTabletDialogActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.CategoryInfo;
import unnamed.FacebookWallPost;
import unnamed.FacebookWallPoster;
import com.squareup.picasso.Picasso;
import unnamed.ImagesContract;
import unnamed.LocationsContract;
import unnamed.NotificationUpdateReceiver;
import unnamed.TwitterPostTask;
import unnamed.VideosContract;

/**
 * A notification's detail (argument com.bridario.puublix2.extra.notification): header, text and
 * images, videos and places, and its actions: Facebook and Twitter sharing and, for a calendar
 * notification, a reminder at a date the user picks. Opening it marks the notification read. In
 * the tablet main screen it follows remote updates and deletes (NotificationUpdateReceiver).
 */
public class DetailNotificationActivityTabletFragment extends Fragment implements View.OnClickListener {

	/** Request code of the reminder's date dialog. */
	private static final int REQUEST_REMINDER = 2;

	/** The detail in front, whose Facebook control waits for the login result (request code 1). */
	static DetailNotificationActivityTabletFragment shown;

	/**
	 * Read from the arguments in onCreate; setNotification may replace it later.
	 */
	private NotificationBase notification;
	private SharedPreferences preferences;
	/**
	 * Created and shown through setProgressDialog; this class itself only dismisses it.
	 */
	private ProgressDialog progressDialog;
	private ViewGroup contentLayout, extrasLayout;
	private ImageView coverImage;
	private TextView titleText, dateText;
	private View reminderButton, twitterButton;
	/**
	 * Package-visible so the loyalty subclass can cast it to its own control type; which class it
	 * holds is decided by initFacebookControl.
	 */
	FacebookWallPoster facebookControl;
	private String twitterConsumerKey, twitterConsumerSecret;
	/**
	 * One receiver per fragment, so the object registered in onResume is the same one unregistered
	 * in onPause.
	 */
	private final NotificationUpdateReceiver updateReceiver = new NotificationUpdateReceiver(this);

	/**
	 * Static accessors to the fragment's state, for its receiver and tasks
	 */
	public static NotificationBase getNotification(DetailNotificationActivityTabletFragment f) {
		return f.notification;
	}

	public static void setNotification(DetailNotificationActivityTabletFragment f, NotificationBase notification) {
		f.notification = notification;
	}

	public static Context getContextOf(DetailNotificationActivityTabletFragment f) {
		return f.getActivity();
	}

	public static SharedPreferences getPreferences(DetailNotificationActivityTabletFragment f) {
		return f.preferences;
	}

	public static ViewGroup getContentLayout(DetailNotificationActivityTabletFragment f) {
		return f.contentLayout;
	}

	public static ViewGroup getExtrasLayout(DetailNotificationActivityTabletFragment f) {
		return f.extrasLayout;
	}

	public static ProgressDialog getProgressDialog(DetailNotificationActivityTabletFragment f) {
		return f.progressDialog;
	}

	public static void setProgressDialog(DetailNotificationActivityTabletFragment f, ProgressDialog dialog) {
		f.progressDialog = dialog;
	}

	/**
	 * Does nothing when no dialog was set or it is already hidden.
	 */
	public static void dismissProgressDialog(DetailNotificationActivityTabletFragment f) {
		if (f.progressDialog != null && f.progressDialog.isShowing())
			f.progressDialog.dismiss();
	}

	public static String getTwitterConsumerKey(DetailNotificationActivityTabletFragment f) {
		return f.twitterConsumerKey;
	}

	public static String getTwitterConsumerSecret(DetailNotificationActivityTabletFragment f) {
		return f.twitterConsumerSecret;
	}

	/**
	 * The host's onActivityResult for request code 1 (the Facebook login started by the share
	 * control): handed to the Facebook control of the detail in front.
	 */
	public static void relayActivityResult(int requestCode, int resultCode, Intent data) {
		// This class sets shown only in onResume and does not clear it, so the result reaches the
		// last resumed detail even after it paused; before any resume shown is null and this
		// throws.
		shown.facebook().authorizeCallback(requestCode, resultCode, data);
	}

	/** One value per row of a notification's images, videos or locations (columns joined), oldest first. */
	public static ArrayList<String> queryUrls(Context context, Uri uri, String columns, String id) {
		ArrayList<String> values = new ArrayList<String>();
		// The id is bound as a selection argument; sorting by _id ascending returns rows in
		// insertion order.
		Cursor c = context.getContentResolver().query(uri, columns.split(","), "id_notification = ?",
				new String[]{id}, "_id asc");
		// A null cursor yields an empty list, so the callers add nothing.
		if (c != null) {
			while (c.moveToNext()) {
				ArrayList<String> parts = new ArrayList<String>();
				// Empty or null columns are skipped before joining: a location row with alias
				// "Shop", no address, city "Rome" and country "Italy" becomes "Shop, Rome, Italy";
				// a row with every column empty becomes "".
				for (int i = 0; i < c.getColumnCount(); i++)
					if (!TextUtils.isEmpty(c.getString(i)))
						parts.add(c.getString(i));
				values.add(TextUtils.join(", ", parts));
			}
			c.close();
		}
		return values;
	}

	public static void loadHeader(DetailNotificationActivityTabletFragment f) {
		NotificationBase notification = f.notification;
		f.titleText.setText(notification.getTitle());
		// getStartDate is read as epoch milliseconds and formatted in the device locale's long
		// style; a non-empty calendar text is appended after a middle dot.
		String date = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(notification.getStartDate()));
		f.dateText.setText(TextUtils.isEmpty(notification.getDateCalendar()) ? date : date + " · " + notification.getDateCalendar());
		// Hidden when there is no cover so no empty slot stays in the layout; Picasso then fills
		// the view asynchronously.
		f.coverImage.setVisibility(notification.getCoverImage() == null ? View.GONE : View.VISIBLE);
		if (notification.getCoverImage() != null)
			Picasso.with(f.getActivity()).load(notification.getCoverImage()).into(f.coverImage);
	}

	/** The text and the images. */
	public static void loadContent(DetailNotificationActivityTabletFragment f) {
		TextView description = new TextView(f.getActivity());
		description.setText(f.notification.getDescription());
		description.setTextAppearance(f.getActivity(), android.R.style.TextAppearance_Medium);
		f.contentLayout.addView(description);
		// Views are appended to contentLayout without clearing it, so redrawing on the same view
		// needs the layout emptied first; each image keeps its aspect ratio and gets 16 raw pixels
		// of top padding.
		for (String url : queryUrls(f.getActivity(), ImagesContract.CONTENT_URI, "image_url", f.notification.get_id())) {
			ImageView image = new ImageView(f.getActivity());
			image.setAdjustViewBounds(true);
			image.setPadding(0, 16, 0, 0);
			f.contentLayout.addView(image);
			Picasso.with(f.getActivity()).load(url).into(image);
		}
	}

	/** The videos (links) and the places. */
	public static void loadExtras(DetailNotificationActivityTabletFragment f) {
		String id = f.notification.get_id();
		// Videos come before places; each row becomes a TextView in which web URLs are made
		// clickable, so a video link opens while an address stays plain text.
		ArrayList<String> extras = queryUrls(f.getActivity(), VideosContract.CONTENT_URI, "url_video", id);
		extras.addAll(queryUrls(f.getActivity(), LocationsContract.CONTENT_URI, "alias,address,city,country", id));
		for (String extra : extras) {
			TextView text = new TextView(f.getActivity());
			text.setText(extra);
			text.setPadding(0, 8, 0, 8);
			Linkify.addLinks(text, Linkify.WEB_URLS);
			f.extrasLayout.addView(text);
		}
	}

	/** The reminder shows for calendar notifications; the share controls always. */
	public static void loadActions(DetailNotificationActivityTabletFragment f) {
		// A category missing from the configuration (null) hides the reminder, as does any type
		// other than "calendar".
		CategoryInfo category = AppConfig.getInstance(f.getActivity()).categories.get(f.notification.getCategory());
		f.reminderButton.setVisibility(category != null && "calendar".equals(category.type) ? View.VISIBLE : View.GONE);
	}

	/** The Facebook control of this detail, made ready to share. */
	FacebookWallPoster initFacebookControl(View root) {
		// The loyalty subclass overrides this with another view; whatever is returned must also be
		// a View, since onCreateView casts it to set visibility and the click listener.
		FacebookButton button = (FacebookButton) root.findViewById(R.id.facebookButton);
		button.init(getActivity(), 1);
		return button;
	}

	/**
	 * Must cast to the type initFacebookControl returned; the subclass overrides the two together.
	 */
	Facebook facebook() {
		return ((FacebookButton) facebookControl).getFacebookInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this argument notification is null and the isNew() call below throws.
		notification = getArguments().getParcelable("com.bridario.puublix2.extra.notification");
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		twitterConsumerKey = getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = getString(R.string.twitter_consumer_secret);
		// Marks it read through a fresh Notification carrying only the id and a context, then
		// clears the flag on this copy so the screen sees it as read without reloading.
		if (notification.isNew()) {
			Notification read = new Notification();
			read.set_id(notification.get_id());
			read.setContext(getActivity());
			read.markAsRead();
			notification.setNew(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.detail_notification_fragment, container, false);
		// The views are looked up before the load methods run, since those write straight into
		// these fields.
		coverImage = (ImageView) root.findViewById(R.id.detailCover);
		titleText = (TextView) root.findViewById(R.id.detailTitle);
		dateText = (TextView) root.findViewById(R.id.detailDate);
		contentLayout = (ViewGroup) root.findViewById(R.id.detailContent);
		extrasLayout = (ViewGroup) root.findViewById(R.id.detailExtras);
		reminderButton = root.findViewById(R.id.btnReminder);
		twitterButton = root.findViewById(R.id.btnTwitter);
		facebookControl = initFacebookControl(root);
		((View) facebookControl).setVisibility(View.VISIBLE);
		((View) facebookControl).setOnClickListener(this);
		reminderButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		loadHeader(this);
		loadContent(this);
		loadExtras(this);
		loadActions(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updated on each resume so the host's relay of request code 1 reaches the detail now in
		// front.
		shown = this;
		// Remote update and delete broadcasts are followed only inside MainActivityTablet; onPause
		// repeats the check so registering and unregistering stay paired.
		if (getActivity() instanceof MainActivityTablet) {
			IntentFilter remote = new IntentFilter("com.bridario.puublix2.action.remote_update_notification");
			remote.addAction("com.bridario.puublix2.action.remote_delete_notification");
			getActivity().registerReceiver(updateReceiver, remote);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() instanceof MainActivityTablet)
			getActivity().unregisterReceiver(updateReceiver);
	}

	public void showMessage(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v == reminderButton) {
			// The date picker depends on the host: the tablet dialog in MainActivityTablet,
			// SetDateSettingsDialog elsewhere; both get the start date as "notificationDate".
			Intent pick = new Intent(getActivity(), getActivity() instanceof MainActivityTablet
					? AlarmSettingsTabletDialogActivity.class : SetDateSettingsDialog.class);
			pick.putExtra("notificationDate", notification.getStartDate());
			// Started from the fragment, so the result returns to this fragment's onActivityResult
			// with REQUEST_REMINDER.
			startActivityForResult(pick, REQUEST_REMINDER);
		} else if (v == twitterButton) {
			String status = notification.getTitle();
			// Titles of 139 characters or more are cut to their first 138, so a 200-character
			// title posts characters 0 to 137; shorter ones pass whole.
			new TwitterPostTask(this).execute(status.length() < 139 ? status : status.substring(0, 138));
		} else {
			// Any other clicked view is the Facebook control, the only remaining view with this
			// listener.
			FacebookWallPost post = new FacebookWallPost();
			post.title = notification.getTitle();
			post.description = notification.getDescription();
			post.imageUrl = notification.getCoverImage();
			// link falls back to "" when there is no cover, while imageUrl may stay null.
			post.link = notification.getCoverImage() == null ? "" : notification.getCoverImage();
			Context app = getActivity().getApplicationContext();
			// When logged in the post is shared at once; otherwise the control logs in first, and
			// that result comes back through request code 1 and relayActivityResult.
			if (facebookControl.isLoggedIn())
				facebookControl.shareWallPost(post, notification.get_id(), post.link, app);
			else
				facebookControl.loginAndShareWallPost(post, notification.get_id(), post.link, app);
		}
	}

	/**
	 * The picked date (com.bridario.puublix.extra2.calendar_date) becomes an alarm that opens this
	 * notification again at that time.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code does nothing.
		if (requestCode == REQUEST_REMINDER && resultCode == Activity.RESULT_OK) {
			Calendar date = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
			// The alarm reopens the host activity's own class, carrying the notification and
			// whether the detail was a loyalty one.
			Intent open = new Intent(getActivity(), getActivity().getClass());
			open.putExtra("com.bridario.puublix2.extra.notification", notification);
			open.putExtra("loyalty_notification", this instanceof DetailFidelizacionNotificationTabletFragment);
			// The id's hashCode is the request code, so a new reminder for the same notification
			// updates the existing PendingIntent (FLAG_UPDATE_CURRENT) and the alarm set with it
			// replaces the old one, while notifications with different hashes keep separate
			// alarms; FLAG_IMMUTABLE states the intent cannot be altered by its receiver.
			PendingIntent alarm = PendingIntent.getActivity(getActivity(), notification.get_id().hashCode(), open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; from API 19 set is
			// inexact, so the system may deliver it somewhat later.
			alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), alarm);
			showMessage(R.string.reminder_set);
		}
	}
}
