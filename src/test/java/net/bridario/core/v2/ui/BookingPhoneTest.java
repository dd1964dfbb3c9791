/*
 * Robolectric tests for UserBookingActivity, run against a stub backend that starts once per class
 * and is reset before each test. Each test signs in and builds the activity, then waits until the
 * asynchronous load has shown the one seeded reservation. It then acts through a view click, a
 * dialog, a task run directly or a push intent handled by GcmIntentService. Where the outcome is
 * asynchronous, it polls with waitFor until the rows change, then checks the row strings, toasts,
 * started intents and the reservations the stub holds.
 */
package net.bridario.core.v2.ui;

import static net.bridario.core.v2.booking.BookingTestKit.field;
import static net.bridario.core.v2.booking.BookingTestKit.fill;
import static net.bridario.core.v2.booking.BookingTestKit.rows;
import static net.bridario.core.v2.booking.BookingTestKit.unreachable;
import static net.bridario.core.v2.booking.BookingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import net.bridario.core.v1.commons.components.GcmIntentService;
import net.bridario.core.v2.booking.BookingTestKit;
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
import unnamed.BookingLoadTask;
import unnamed.UpdateBookingStatusTask;

/**
 * The phone booking screen's jobs against the backend replacement, as user 42. Its API is https: without Conscrypt,
 * the JDK's TLS serves it in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookingPhoneTest {
    /**
     * The Robolectric application; sign-in and the notification service lookup both use it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private UserBookingActivity activity;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        // Clears reservations and statuses left by an earlier test; the request test's expected
        // stub count of 2 assumes a fresh start with one reservation.
        Backend.reset();
        BookingTestKit.signIn(context);
        // setup() takes the activity through create, start and resume, which is where the load
        // starts.
        activity = Robolectric.buildActivity(UserBookingActivity.class).setup().get();
        // The load finishes off the test thread, so without this wait a test could read an empty
        // container.
        waitFor("the booking", () -> bookings().getChildCount() > 0);
    }

    private ViewGroup bookings() {
        return UserBookingActivity.getBookingsContainer(activity);
    }

    /**
     * Assumes the id belongs to a TextView in the activity's layout; any other view type makes the
     * cast fail.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadShowsTheBookingAndMyReservations() {
        assertEquals("Peluquería Bridario", text(R.id.bookingTitle));
        assertEquals("Pida cita para el servicio que desee.", text(R.id.bookingDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookingHeaderImage).getVisibility());
        assertEquals("Condiciones", text(R.id.bookingOptionOneLabel));
        assertEquals("\u201e", text(R.id.bookingOptionOneIcon));
        assertEquals("\\", text(R.id.bookingOptionTwoIcon));
        // The rows are compared as "date time status" strings; this is the single reservation
        // seeded for user 42.
        assertEquals(Collections.singletonList("15/03/2030 10:30 Confirmada"), rows(bookings()));

        activity.findViewById(R.id.bookingOptionOne).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.bookings.example/docs/condiciones.pdf", view.getDataString());

        bookings().getChildAt(0).performClick();
        // The row click opens a details dialog, and the latest dialog is the one to read.
        ViewGroup details = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bookingDetailsFields);
        // Child 4 of the fields container holds the service line.
        assertEquals("Servicio: Corte", ((TextView) details.getChildAt(4)).getText().toString());
    }

    @Test
    public void requestSendsTheFormAndListsTheNewReservationOnce() {
        activity.findViewById(R.id.bookingRequestButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // fill enters the form values the next three asserts read back.
        fill(form);
        assertEquals("20/05/2031", field(form, 0).getText().toString());
        assertEquals("09:05", field(form, 1).getText().toString());
        assertEquals("Tinte", field(form, 2).getText().toString());

        form.findViewById(R.id.bookingFormConfirm).performClick();
        // The wait ends at exactly two rows: the seeded one plus the new one.
        waitFor("the new reservation", () -> bookings().getChildCount() == 2);
        assertEquals(Arrays.asList("15/03/2030 10:30 Confirmada", "20/05/2031 09:05 Pendiente"), rows(bookings()));
        assertEquals("Reserva solicitada", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        // Two stored reservations on the stub show that only one create call reached it.
        assertEquals(2, BookingApi.count("42"));
        // The reservation goes over https.
        assertTrue(Backend.start().cleartext.stream().noneMatch(line -> line.contains("createReservation")));
    }

    @Test
    public void cancelMarksTheReservationCancelled() {
        // Only the first row's cancel button is clicked, and it is the seeded reservation.
        bookings().getChildAt(0).findViewById(R.id.bookingRowCancel).performClick();
        waitFor("the cancel", () -> rows(bookings()).equals(Collections.singletonList("15/03/2030 10:30 Anulada")));
        // The stub now holds status 3 for reservation "1", the value the push test stores to get
        // the same "Anulada" row.
        assertEquals(3, BookingApi.status("42", "1"));
        // Once a reservation is cancelled, its row no longer offers the cancel button.
        assertEquals(View.GONE, bookings().getChildAt(0).findViewById(R.id.bookingRowCancel).getVisibility());
        assertEquals("Reserva anulada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadThatCannotConnectIsAnError() {
        // The task is run through unreachable for its "index" call; the expected result is
        // "Error!", and the row loaded in setUp must stay as it was.
        assertEquals("Error!", unreachable(new BookingLoadTask(activity), "index"));
        assertEquals(Collections.singletonList("15/03/2030 10:30 Confirmada"), rows(bookings()));
    }

    @Test
    public void aCancelThatCannotConnectIsAnErrorAndKeepsTheStatus() {
        UpdateBookingStatusTask cancel = new UpdateBookingStatusTask(activity);
        // The task needs a booking before it runs; the first booking the activity holds is the
        // seeded one.
        cancel.enableProgress();
        cancel.setBooking(UserBookingActivity.getBookings(activity).get(0));
        assertEquals("Error!", unreachable(cancel, "changeStatus"));
        // After the failed call, the row still shows the status it had before.
        assertEquals(Collections.singletonList("15/03/2030 10:30 Confirmada"), rows(bookings()));
    }

    @Test
    public void bookingPushReloadsTheListAndClearsItsNotification() {
        // The stub's status is changed first, so the reload the push causes reads "Anulada".
        BookingApi.setStatus("42", "1", 3);
        Intent push = new Intent().putExtra("booking", "1").putExtra("subject", "Reserva").putExtra("message", "Anulada");
        // The service posts notification 42 (id_device) and broadcasts; the host's receiver cancels it and reloads.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reload", () -> rows(bookings()).equals(Collections.singletonList("15/03/2030 10:30 Anulada")));
        // The notification with id 42 must be cancelled once the reload has happened.
        assertNull(shadowOf(notifications).getNotification(42));
        // After the reload, the activity's list of booking fields has three entries.
        assertEquals(3, UserBookingActivity.getBookingFields(activity).size());
    }

    @Test
    public void theBookingNotificationOpensTheBookingScreenForALoggedInUser() {
        // With the sign-in from setUp in place, the login screen forwards to the booking screen
        // and closes itself.
        BookingLoginActivity login = Robolectric.buildActivity(BookingLoginActivity.class).setup().get();
        assertEquals(UserBookingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
