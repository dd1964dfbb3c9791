/*
 * Shows a booking and the user's reservations, and lets the user request a new reservation.
 * onCreateView reads the API key and id_device from preferences, sets up the image loader,
 * registers BookingUpdateReceiver and, when a network is available, starts LoadBookingTask. The
 * static accessors expose the fragment's lists and views to helpers such as the task and the click
 * listeners; resetBookingData and renderBookings clear the list and draw it again. The request
 * button builds a form dialog with one EditText per booking field, in the same order, so
 * isBookingValid can pair formTexts with bookingFields by index.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import unnamed.BookingDateTimeClickListener;
import unnamed.BookingUpdateReceiver;
import unnamed.ChangeBookingStatusClickListener;
import unnamed.CloseDialogClickListenerTablet;
import unnamed.ConfirmBookingClickListener;
import unnamed.DateFieldClickListenerTablet;
import unnamed.DismissDialogClickListener;
import unnamed.LoadBookingTask;
import unnamed.NetworkUtils;
import unnamed.ShowBookingClickListener;
import unnamed.ShowFieldOptionsClickListener;
import unnamed.TimeFieldClickListenerTablet;

/**
 * Tablet booking screen, twin of UserBookingActivity: the booking's title, description, header
 * image and option links, the user's reservations and the request form. Arguments: "id_fragment".
 * A booking push (BookingUpdateReceiver) reloads the list.
 */
public class UserBookingTabletFragment extends Fragment implements View.OnClickListener {

    /**
     * The URL LoadBookingTask is executed with.
     */
    static final String INDEX_URL = "http://www.booking-server.example/api/booking/index";

    private SharedPreferences preferences;
    /**
     * Empty until onCreateView reads it from preferences.
     */
    private String apiKey = "";
    /**
     * The id_device stored at registration; getNotificationId returns it too.
     */
    private String userId = "";
    /**
     * Stays empty until setConfigId stores a value.
     */
    private String configId = "";
    /**
     * Zero until setResultCode stores a value.
     */
    private int resultCode = 0;

    public Calendar calendar = Calendar.getInstance();
    public ProgressDialog progressDialog;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    /** The reservation being requested, filled by isBookingValid and sent as JSON. */
    public List<InfoReservation> reservations = new ArrayList<>();

    /**
     * The form's definition; onClick builds one input per entry, in list order.
     */
    private List<BookingField> bookingFields = new ArrayList<>();
    private List<UserBooking> userBookings = new ArrayList<>();
    /**
     * Cleared each time the form opens.
     */
    private Map<String, String> fieldValues = new HashMap<>();
    /**
     * Parallel to bookingFields: the input at index i belongs to the field at index i.
     */
    private List<EditText> formTexts = new ArrayList<>();

    private TextView titleView;
    private TextView descriptionView;
    private ImageView headerImageView;
    private View optionOneLayout;
    private TextView optionOneTitleView;
    private TextView optionOneIconView;
    private View optionTwoLayout;
    private TextView optionTwoTitleView;
    private TextView optionTwoIconView;
    private View requestButton;
    private ViewGroup bookingsContainer;
    private BookingUpdateReceiver updateReceiver;

    public UserBookingTabletFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_booking, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        apiKey = preferences.getString("X-API-KEY", "");
        userId = preferences.getString("id_device", "");

        // The shared ImageLoader singleton is configured before any header image is shown.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel instead of four, at the cost of alpha; images are
        // cached in memory and on disk.
        imageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

        // A recreated view starts empty, like the lists.
        bookingFields.clear();
        userBookings.clear();

        titleView = (TextView) rootView.findViewById(R.id.bookingTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.bookingDescription);
        headerImageView = (ImageView) rootView.findViewById(R.id.bookingHeaderImage);
        optionOneLayout = rootView.findViewById(R.id.bookingOptionOne);
        optionOneTitleView = (TextView) rootView.findViewById(R.id.bookingOptionOneLabel);
        optionOneIconView = (TextView) rootView.findViewById(R.id.bookingOptionOneIcon);
        optionTwoLayout = rootView.findViewById(R.id.bookingOptionTwo);
        optionTwoTitleView = (TextView) rootView.findViewById(R.id.bookingOptionTwoLabel);
        optionTwoIconView = (TextView) rootView.findViewById(R.id.bookingOptionTwoIcon);
        // The icon views show glyphs from the app's icon typeface rather than plain text.
        optionOneIconView.setTypeface(AppConfig.getIconTypeface(getActivity()));
        optionTwoIconView.setTypeface(AppConfig.getIconTypeface(getActivity()));
        requestButton = rootView.findViewById(R.id.bookingRequestButton);
        requestButton.setOnClickListener(this);
        bookingsContainer = (ViewGroup) rootView.findViewById(R.id.bookingsContainer);

        updateReceiver = new BookingUpdateReceiver(this);
        // Registered once per view creation and unregistered in onDestroyView, so each
        // registration has a matching unregistration.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.bridario.puublix2.action.remote_update_booking"));

        // Without a network, only a toast is shown: no load starts, and the reservation list stays
        // empty.
        if (NetworkUtils.isConnected(getActivity())) {
            LoadBookingTask loadBookingTask = new LoadBookingTask(this);
            loadBookingTask.setShowProgress(true);
            loadBookingTask.execute(INDEX_URL);
        } else {
            Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    /** The request button: opens the reservation form. */
    @Override
    public void onClick(View v) {
        // A new dialog is built on each click, with inputs for the current bookingFields.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.booking_form);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.bookingFormFields);
        // Cleared so that isBookingValid reads only the inputs of this dialog.
        formTexts.clear();
        fieldValues.clear();
        for (BookingField field : bookingFields) {
            // The hint is the field's label, and OptionSelectedListener keys fieldValues by it.
            EditText text = new EditText(getActivity());
            text.setHint(field.getName());
            View.OnClickListener picker = null;
            // Types are compared case-sensitively, with the literal first, so a null type simply
            // yields a plain text input.
            if ("date".equals(field.getType())) {
                picker = new DateFieldClickListenerTablet(this, text);
            } else if ("time".equals(field.getType())) {
                picker = new TimeFieldClickListenerTablet(this, text);
            } else if ("datetime".equals(field.getType())) {
                picker = new BookingDateTimeClickListener(this, field, text);
            } else if ("choice".equals(field.getType())) {
                picker = new ShowFieldOptionsClickListener(this, field, text);
            }
            // Picker fields take no typing: a click opens their picker. Other types are plain text.
            if (picker != null) {
                text.setFocusable(false);
                // TYPE_NULL keeps the soft keyboard from opening.
                text.setInputType(InputType.TYPE_NULL);
                text.setOnClickListener(picker);
            }
            container.addView(text);
            formTexts.add(text);
        }
        // The confirm and cancel listeners receive the dialog so they can close it.
        dialog.findViewById(R.id.bookingFormConfirm).setOnClickListener(new ConfirmBookingClickListener(this, dialog));
        dialog.findViewById(R.id.bookingFormCancel).setOnClickListener(new CloseDialogClickListenerTablet(this, dialog));
        dialog.show();
    }

    /**
     * Reads the form into reservations (label/value pairs); false when a required field is empty.
     */
    public boolean isBookingValid() {
        reservations.clear();
        // Walks formTexts and takes the field with the same index, which relies on onClick having
        // built the inputs in bookingFields order.
        for (int i = 0; i < formTexts.size(); i++) {
            BookingField field = bookingFields.get(i);
            String value = formTexts.get(i).getText().toString().trim();
            // Stops at the first empty required field and keeps the pairs read before it: with
            // fields [Name (required), Phone] and Name empty, the method returns false and
            // reservations stays empty.
            if (field.isRequired() && value.length() == 0) {
                return false;
            }
            InfoReservation info = new InfoReservation();
            info.setKey(field.getName());
            info.setValue(value);
            reservations.add(info);
        }
        return true;
    }

    public void showBookingDetails(UserBooking booking) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.booking_details);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.bookingDetailsFields);
        // Date and time are joined with a single space, as in the list rows.
        addDetail(container, getString(R.string.booking_date), booking.getDate() + " " + booking.getTime());
        addDetail(container, getString(R.string.booking_status), getString(statusText(booking.getCodeStatus())));
        for (InfoReservation info : booking.getmInfoReservation()) {
            addDetail(container, info.getKey(), info.getValue());
        }
        dialog.findViewById(R.id.bookingDetailsClose).setOnClickListener(new DismissDialogClickListener(this, dialog));
        dialog.show();
    }

    private void addDetail(ViewGroup container, String label, String value) {
        TextView text = new TextView(getActivity());
        text.setText(label + ": " + value);
        container.addView(text);
    }

    /**
     * Status 2 maps to confirmed and 3 to cancelled; any other code, including 0 and 1, is shown
     * as pending.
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

    public static Activity getHostActivity(UserBookingTabletFragment fragment) {
        return fragment.getActivity();
    }

    public static String getApiKey(UserBookingTabletFragment fragment) {
        return fragment.apiKey;
    }

    public static String getUserId(UserBookingTabletFragment fragment) {
        return fragment.userId;
    }

    /** The id of the booking notification, which GcmIntentService posts under id_device. */
    public static String getNotificationId(UserBookingTabletFragment fragment) {
        return fragment.userId;
    }

    public static String getConfigId(UserBookingTabletFragment fragment) {
        return fragment.configId;
    }

    public static void setConfigId(UserBookingTabletFragment fragment, String configId) {
        fragment.configId = configId;
    }

    public static void setResultCode(UserBookingTabletFragment fragment, int resultCode) {
        fragment.resultCode = resultCode;
    }

    public static int getResultCode(UserBookingTabletFragment fragment) {
        return fragment.resultCode;
    }

    public static TextView getTitleView(UserBookingTabletFragment fragment) {
        return fragment.titleView;
    }

    public static TextView getDescriptionView(UserBookingTabletFragment fragment) {
        return fragment.descriptionView;
    }

    public static ImageView getHeaderImageView(UserBookingTabletFragment fragment) {
        return fragment.headerImageView;
    }

    public static View getOptionOneLayout(UserBookingTabletFragment fragment) {
        return fragment.optionOneLayout;
    }

    public static TextView getOptionOneTitleView(UserBookingTabletFragment fragment) {
        return fragment.optionOneTitleView;
    }

    public static TextView getOptionOneIconView(UserBookingTabletFragment fragment) {
        return fragment.optionOneIconView;
    }

    public static View getOptionTwoLayout(UserBookingTabletFragment fragment) {
        return fragment.optionTwoLayout;
    }

    public static TextView getOptionTwoTitleView(UserBookingTabletFragment fragment) {
        return fragment.optionTwoTitleView;
    }

    public static TextView getOptionTwoIconView(UserBookingTabletFragment fragment) {
        return fragment.optionTwoIconView;
    }

    public static List<BookingField> getBookingFields(UserBookingTabletFragment fragment) {
        return fragment.bookingFields;
    }

    public static List<UserBooking> getUserBookings(UserBookingTabletFragment fragment) {
        return fragment.userBookings;
    }

    public static SharedPreferences getPreferences(UserBookingTabletFragment fragment) {
        return fragment.preferences;
    }

    public static ViewGroup getBookingsContainer(UserBookingTabletFragment fragment) {
        return fragment.bookingsContainer;
    }

    public static Map<String, String> getFieldValues(UserBookingTabletFragment fragment) {
        return fragment.fieldValues;
    }

    /** Clears what a load appends (fields, reservations and their rows) before a reload. */
    public static void resetBookingData(UserBookingTabletFragment fragment) {
        fragment.bookingFields.clear();
        fragment.userBookings.clear();
        // Also removes the rows, so renderBookings does not stack a second copy after a reload.
        fragment.bookingsContainer.removeAllViews();
    }

    /** Adds one row per reservation, by date; a row opens its details, its button cancels it. */
    public static void renderBookings(UserBookingTabletFragment fragment) {
        // The request button is hidden when the booking defines no form fields.
        fragment.requestButton.setVisibility(fragment.bookingFields.isEmpty() ? View.GONE : View.VISIBLE);
        // Sorts userBookings in place, earliest first. The values are compared with < and ==
        // rather than subtracted, which avoids overflow. Collections.sort is stable, so bookings
        // with equal timestamps keep their loaded order.
        Collections.sort(fragment.userBookings, new Comparator<UserBooking>() {
            @Override
            public int compare(UserBooking a, UserBooking b) {
                return a.getDateUnix() < b.getDateUnix() ? -1 : a.getDateUnix() == b.getDateUnix() ? 0 : 1;
            }
        });
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        for (UserBooking booking : fragment.userBookings) {
            View row = inflater.inflate(R.layout.booking_row, fragment.bookingsContainer, false);
            ((TextView) row.findViewById(R.id.bookingRowDate)).setText(booking.getDate() + " " + booking.getTime());
            ((TextView) row.findViewById(R.id.bookingRowStatus)).setText(statusText(booking.getCodeStatus()));
            View cancel = row.findViewById(R.id.bookingRowCancel);
            // Cancelled reservations (status 3) get no cancel button; every other status can be
            // cancelled.
            if (booking.getCodeStatus() == 3) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setOnClickListener(new ChangeBookingStatusClickListener(fragment, booking));
            }
            // The row's tag carries its booking; the row's listener is given only the fragment.
            row.setTag(booking);
            row.setOnClickListener(new ShowBookingClickListener(fragment));
            fragment.bookingsContainer.addView(row);
        }
    }
}
