/*
 * On creation it reads the API key and device id from the default preferences and sets up the
 * image loader. It registers for booking pushes and, when online, starts BookingLoadTask with its
 * progress shown. bookingFields and bookings are shared state that outside classes reach through
 * the static accessors, and the form, isFormValid and showBookingDetails all read them.
 * renderBookings draws from whatever bookings holds, so it belongs after the lists are filled.
 * formTexts stays parallel to bookingFields, which lets isFormValid pair each input with its field
 * by index.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.booking.model.InfoReservation;
import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import unnamed.BookingDatePickerClickListener;
import unnamed.BookingItemClickListener;
import unnamed.BookingLoadTask;
import unnamed.CancelDialogClickListener;
import unnamed.ChangeStatusClickListener;
import unnamed.CloseDialogClickListener;
import unnamed.CreateReservationClickListener;
import unnamed.DateFieldClickListener;
import unnamed.FieldChoiceClickListener;
import unnamed.NetworkUtils;
import unnamed.RemoteUpdateReceiver;
import unnamed.TimeFieldClickListener;

/**
 * Phone booking screen: the booking's title, description, header image and two option links, the
 * user's reservations (a row opens its details, a button cancels it) and the request form, whose
 * fields are built by type. A booking push (RemoteUpdateReceiver) reloads the list.
 */
public class UserBookingActivity extends Activity implements View.OnClickListener {

	/**
	 * The load task receives this endpoint as its only argument.
	 */
	static final String INDEX_URL = "https://www.bookings.example/api/booking/index";

	/**
	 * Field initialisers run during construction, so context is this activity itself; getContext
	 * hands it out.
	 */
	private Context context = this;
	private SharedPreferences settings;
	/**
	 * These stay empty until onCreate reads the preferences; configId and resultCode change only
	 * through the static setters.
	 */
	private String apiKey = "";
	private String userId = "";
	private String configId = "";
	private int resultCode = 0;

	public Calendar calendar = Calendar.getInstance();
	public ProgressDialog progressDialog;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptions;
	/** The reservation being requested, filled by isFormValid and sent as JSON. */
	public List<InfoReservation> fields = new ArrayList<InfoReservation>();

	/**
	 * This is the form definition from the last load, and its order fixes the order of the form
	 * inputs and of the entries isFormValid builds.
	 */
	private List<BookingField> bookingFields = new ArrayList<BookingField>();
	private List<UserBooking> bookings = new ArrayList<UserBooking>();
	/**
	 * Holds the picked choices keyed by field label, and is cleared each time the form opens.
	 */
	private Map<String, String> fieldValues = new HashMap<String, String>();
	/**
	 * Holds the inputs of the open form, one per bookingFields entry and in the same order.
	 */
	private List<EditText> formTexts = new ArrayList<EditText>();

	private TextView titleView;
	private TextView descriptionView;
	private ImageView headerImageView;
	private View optionOneView;
	private TextView optionOneLabelView;
	private TextView optionOneIconView;
	private View optionTwoView;
	private TextView optionTwoLabelView;
	private TextView optionTwoIconView;
	private View requestButton;
	private ViewGroup bookingsContainer;
	private RemoteUpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_booking);

		// Missing keys give empty strings, which the static getters then return.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		apiKey = settings.getString("X-API-KEY", "");
		userId = settings.getString("id_device", "");

		// The loader is a library singleton, so this configuration applies to the whole app.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
		// alpha; images are cached in memory and on disk.
		imageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		titleView = (TextView) findViewById(R.id.bookingTitle);
		descriptionView = (TextView) findViewById(R.id.bookingDescription);
		headerImageView = (ImageView) findViewById(R.id.bookingHeaderImage);
		optionOneView = findViewById(R.id.bookingOptionOne);
		optionOneLabelView = (TextView) findViewById(R.id.bookingOptionOneLabel);
		optionOneIconView = (TextView) findViewById(R.id.bookingOptionOneIcon);
		optionTwoView = findViewById(R.id.bookingOptionTwo);
		optionTwoLabelView = (TextView) findViewById(R.id.bookingOptionTwoLabel);
		optionTwoIconView = (TextView) findViewById(R.id.bookingOptionTwoIcon);
		optionOneIconView.setTypeface(AppConfig.getIconTypeface(context));
		optionTwoIconView.setTypeface(AppConfig.getIconTypeface(context));
		requestButton = findViewById(R.id.bookingRequestButton);
		requestButton.setOnClickListener(this);
		bookingsContainer = (ViewGroup) findViewById(R.id.bookingsContainer);

		updateReceiver = new RemoteUpdateReceiver(this);
		// Registered here and unregistered in onDestroy, so booking pushes reach this screen only
		// while it exists.
		registerReceiver(updateReceiver, new IntentFilter("com.bridario.puublix2.action.remote_update_booking"));

		// Offline, no load starts and the screen keeps its empty views.
		if (NetworkUtils.isConnected(context)) {
			BookingLoadTask bookingLoadTask = new BookingLoadTask(this);
			bookingLoadTask.setShowProgress(true);
			bookingLoadTask.execute(new String[] { INDEX_URL });
		} else {
			Toast.makeText(context, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// This must pair with the registration in onCreate, because unregistering a receiver that
		// was never registered throws.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/** The request button: opens the reservation form. */
	@Override
	public void onClick(View v) {
		// Each click builds a new dialog, and the two clears below drop the inputs and picked
		// values from any earlier opening.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.booking_form);
		ViewGroup container = (ViewGroup) dialog.findViewById(R.id.bookingFormFields);
		formTexts.clear();
		fieldValues.clear();
		for (BookingField field : bookingFields) {
			// The hint is the field's label, and ChoiceConfirmListener keys fieldValues by it.
			EditText text = new EditText(context);
			text.setHint(field.getName());
			View.OnClickListener picker = null;
			if ("date".equals(field.getType())) {
				// The date and time listeners receive only the input, while the datetime and
				// choice listeners also receive the field itself.
				picker = new DateFieldClickListener(this, text);
			} else if ("time".equals(field.getType())) {
				picker = new TimeFieldClickListener(this, text);
			} else if ("datetime".equals(field.getType())) {
				picker = new BookingDatePickerClickListener(this, field, text);
			} else if ("choice".equals(field.getType())) {
				picker = new FieldChoiceClickListener(this, field, text);
			}
			// Picker fields take no typing: a click opens their picker. Other types are plain text.
			if (picker != null) {
				// With the input non-focusable and TYPE_NULL, no keyboard appears and a click
				// reaches the picker instead of starting an edit.
				text.setFocusable(false);
				text.setInputType(InputType.TYPE_NULL);
				text.setOnClickListener(picker);
			}
			container.addView(text);
			formTexts.add(text);
		}
		dialog.findViewById(R.id.bookingFormConfirm).setOnClickListener(new CreateReservationClickListener(this, dialog));
		dialog.findViewById(R.id.bookingFormCancel).setOnClickListener(new CancelDialogClickListener(this, dialog));
		dialog.show();
	}

	/**
	 * Reads the form into fields (label/value pairs); false when a required field is empty.
	 */
	public boolean isFormValid() {
		// Rebuilt on every call, so a false result leaves only the entries before the first empty
		// required field.
		fields.clear();
		for (int i = 0; i < formTexts.size(); i++) {
			// Indexing by i works because onClick built formTexts in bookingFields order. Before
			// any form has opened, formTexts is empty and the method returns true with no fields.
			BookingField field = bookingFields.get(i);
			// Trimming makes whitespace-only input count as empty. For example, a required field
			// holding three spaces fails, and every stored value is trimmed.
			String value = formTexts.get(i).getText().toString().trim();
			if (field.isRequired() && value.length() == 0) {
				return false;
			}
			InfoReservation info = new InfoReservation();
			info.setKey(field.getName());
			info.setValue(value);
			fields.add(info);
		}
		return true;
	}

	public void showBookingDetails(UserBooking booking) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.booking_details);
		ViewGroup container = (ViewGroup) dialog.findViewById(R.id.bookingDetailsFields);
		// Joins date and time with one space, as the list rows do.
		addDetail(container, getString(R.string.booking_date), booking.getDate() + " " + booking.getTime());
		// statusText maps the code to the same label the row shows.
		addDetail(container, getString(R.string.booking_status), getString(statusText(booking.getCodeStatus())));
		for (InfoReservation info : booking.getmInfoReservation()) {
			addDetail(container, info.getKey(), info.getValue());
		}
		dialog.findViewById(R.id.bookingDetailsClose).setOnClickListener(new CloseDialogClickListener(this, dialog));
		dialog.show();
	}

	private void addDetail(ViewGroup container, String label, String value) {
		TextView text = new TextView(context);
		text.setText(label + ": " + value);
		container.addView(text);
	}

	/**
	 * Maps 2 to confirmed and 3 to cancelled, and any other code, unknown ones included, reads as
	 * pending. The result is a string resource id, usable with setText or getString.
	 */
	private static int statusText(int codeStatus) {
		switch (codeStatus) {
			case 2:
				return R.string.booking_status_confirmed;
			case 3:
				return R.string.booking_status_cancelled;
			default:
				return R.string.booking_status_pending;
		}
	}

	/**
	 * These static accessors let outside classes that hold this activity reach its private state.
	 * The lists and the map come back as the fields themselves, so changes land directly in this
	 * activity.
	 */
	public static Context getContext(UserBookingActivity activity) {
		return activity.context;
	}

	public static String getApiKey(UserBookingActivity activity) {
		return activity.apiKey;
	}

	public static String getUserId(UserBookingActivity activity) {
		return activity.userId;
	}

	/**
	 * resultCode and configId are only stored here, and this class never reads them itself.
	 */
	public static void setResultCode(UserBookingActivity activity, int resultCode) {
		activity.resultCode = resultCode;
	}

	public static int getResultCode(UserBookingActivity activity) {
		return activity.resultCode;
	}

	public static void setConfigId(UserBookingActivity activity, String configId) {
		activity.configId = configId;
	}

	public static String getConfigId(UserBookingActivity activity) {
		return activity.configId;
	}

	public static TextView getTitleView(UserBookingActivity activity) {
		return activity.titleView;
	}

	public static TextView getDescriptionView(UserBookingActivity activity) {
		return activity.descriptionView;
	}

	public static ImageView getHeaderImageView(UserBookingActivity activity) {
		return activity.headerImageView;
	}

	public static View getOptionOneView(UserBookingActivity activity) {
		return activity.optionOneView;
	}

	public static TextView getOptionOneLabelView(UserBookingActivity activity) {
		return activity.optionOneLabelView;
	}

	public static TextView getOptionOneIconView(UserBookingActivity activity) {
		return activity.optionOneIconView;
	}

	public static View getOptionTwoView(UserBookingActivity activity) {
		return activity.optionTwoView;
	}

	public static TextView getOptionTwoLabelView(UserBookingActivity activity) {
		return activity.optionTwoLabelView;
	}

	public static TextView getOptionTwoIconView(UserBookingActivity activity) {
		return activity.optionTwoIconView;
	}

	public static List<BookingField> getBookingFields(UserBookingActivity activity) {
		return activity.bookingFields;
	}

	public static List<UserBooking> getBookings(UserBookingActivity activity) {
		return activity.bookings;
	}

	public static SharedPreferences getSettings(UserBookingActivity activity) {
		return activity.settings;
	}

	public static ViewGroup getBookingsContainer(UserBookingActivity activity) {
		return activity.bookingsContainer;
	}

	public static Map<String, String> getFieldValues(UserBookingActivity activity) {
		return activity.fieldValues;
	}

	/** Clears what a load appends (fields, reservations and their rows) before a reload. */
	public static void resetBookings(UserBookingActivity activity) {
		// Rows are removed too because renderBookings only appends; without this, a reload would
		// add every reservation's row again.
		activity.bookingFields.clear();
		activity.bookings.clear();
		activity.bookingsContainer.removeAllViews();
	}

	/** Adds one row per reservation, by date; a row opens its details, its button cancels it. */
	public static void renderBookings(UserBookingActivity activity) {
		// With no form fields loaded there is nothing to request, so the button hides.
		activity.requestButton.setVisibility(activity.bookingFields.isEmpty() ? View.GONE : View.VISIBLE);
		// Sorts bookings in place by getDateUnix, oldest first; Collections.sort is stable, so
		// equal times keep their order. Comparing instead of subtracting keeps the result correct
		// whatever the size of the values.
		Collections.sort(activity.bookings, new Comparator<UserBooking>() {
			@Override
			public int compare(UserBooking a, UserBooking b) {
				return a.getDateUnix() < b.getDateUnix() ? -1 : a.getDateUnix() == b.getDateUnix() ? 0 : 1;
			}
		});
		LayoutInflater inflater = activity.getLayoutInflater();
		for (UserBooking booking : activity.bookings) {
			// Inflating with the parent and attachToRoot false gives the row the container's
			// layout params; addView attaches it below.
			View row = inflater.inflate(R.layout.booking_row, activity.bookingsContainer, false);
			((TextView) row.findViewById(R.id.bookingRowDate)).setText(booking.getDate() + " " + booking.getTime());
			((TextView) row.findViewById(R.id.bookingRowStatus)).setText(statusText(booking.getCodeStatus()));
			View cancel = row.findViewById(R.id.bookingRowCancel);
			// A cancelled reservation (status 3) hides its cancel button, and any other status
			// gets a ChangeStatusClickListener.
			if (booking.getCodeStatus() == 3) {
				cancel.setVisibility(View.GONE);
			} else {
				cancel.setOnClickListener(new ChangeStatusClickListener(activity, booking));
			}
			// The tag carries the booking to BookingItemClickListener, which is built with only
			// the activity and gets no booking of its own.
			row.setTag(booking);
			row.setOnClickListener(new BookingItemClickListener(activity));
			activity.bookingsContainer.addView(row);
		}
	}
}
