/*
 * Checks the booking request dialog opened from the phone booking screen. A missing required field
 * or a missing network keeps the dialog open and sends nothing, a reservation request that cannot
 * connect reports an error, and a date-time field chains a date picker into a time picker that
 * fills the text. setUp signs in, waits until the screen lists at least one booking, clicks the
 * request button and keeps the newest dialog as the form. Where nothing may be sent, the backend
 * must still count exactly one booking for 42.
 */
package net.bridario.core.v2.ui;

import static net.bridario.core.v2.booking.BookingTestKit.field;
import static net.bridario.core.v2.booking.BookingTestKit.fill;
import static net.bridario.core.v2.booking.BookingTestKit.pickDate;
import static net.bridario.core.v2.booking.BookingTestKit.pickTime;
import static net.bridario.core.v2.booking.BookingTestKit.unreachable;
import static net.bridario.core.v2.booking.BookingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import net.bridario.core.v2.booking.BookingTestKit;
import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.BookingApi;
import unnamed.BookingDatePickerClickListener;
import unnamed.ReservationSubmitTask;

/** The request form's rules and its field pickers, on the phone screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookingFormTest {
    /**
     * The Robolectric application context, used for signing in and for reaching system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private UserBookingActivity activity;
    private Dialog form;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        BookingTestKit.signIn(context);
        activity = Robolectric.buildActivity(UserBookingActivity.class).setup().get();
        // The bookings load asynchronously, so the request button is clicked only after at least
        // one booking row exists.
        waitFor("the booking", () -> UserBookingActivity.getBookingsContainer(activity).getChildCount() > 0);
        activity.findViewById(R.id.bookingRequestButton).performClick();
        form = ShadowDialog.getLatestDialog();
    }

    @Test
    public void aMissingRequiredFieldIsNotSent() {
        // Only fields 0 and 1, date and time, are filled, which leaves a required field empty.
        pickDate(field(form, 0), 2031, 4, 20);
        pickTime(field(form, 1), 9, 5);
        form.findViewById(R.id.bookingFormConfirm).performClick();
        assertEquals("Rellene todos los campos obligatorios", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // The activity's fields stay empty and the backend keeps its single booking, so no request
        // went out.
        assertTrue(activity.fields.isEmpty());
        assertEquals(1, BookingApi.count("42"));
    }

    @Test
    public void offlineTheFormSaysSoAndSendsNothing() {
        fill(form);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check find no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.bookingFormConfirm).performClick();
        assertEquals("No dispone de una conexión activa a Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(1, BookingApi.count("42"));
    }

    @Test
    public void aFailedRequestAfterASuccessfulLoadIsAnError() {
        // The load left result code 1; a request that can't connect must not count as that success.
        ReservationSubmitTask task = new ReservationSubmitTask(activity);
        // The task is set up by hand with the form dialog and an empty JSON array, then run
        // through unreachable so that createReservation cannot connect; it must return "Error!"
        // and leave the form open.
        task.enableProgress();
        task.setDialog(form);
        task.setReservation("[]");
        assertEquals("Error!", unreachable(task, "createReservation"));
        assertTrue(form.isShowing());
    }

    @Test
    public void aDateTimeFieldTakesADateThenATimeAndCancelClearsIt() {
        BookingField when = new BookingField();
        when.setFixed(true);
        EditText text = new EditText(activity);
        text.setOnClickListener(new BookingDatePickerClickListener(activity, when, text));

        text.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's minimum is the activity calendar's time, so earlier dates cannot be
        // picked.
        assertEquals(activity.calendar.getTimeInMillis(), date.getDatePicker().getMinDate());
        // DatePicker months start at 0, so (2031, 0, 2) is 2 January 2031, shown below as
        // 02/01/2031.
        date.updateDate(2031, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog that follows the date open before it is taken as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Date and time are joined as day/month/year hours:minutes, so 2 January 2031 at 18:30
        // reads "02/01/2031 18:30".
        assertEquals("02/01/2031 18:30", text.getText().toString());

        text.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text.getText().toString());
    }
}
