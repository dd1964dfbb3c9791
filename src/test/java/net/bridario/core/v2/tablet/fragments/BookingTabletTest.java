/*
 * Tests the tablet booking fragment, hosted in a plain FragmentActivity and signed in as user 42
 * through BookingTestKit. setUp adds the fragment synchronously with its id_fragment argument and
 * tag, then waits until the first load has put rows in the bookings container, so every test
 * starts from the loaded state. The tests cover the loaded screen, the request form, error results
 * when a task cannot connect, cancelling, and a booking push. The unreachable helper runs a task's
 * named step against a backend it cannot reach and returns the result text. The other checks poll
 * with waitFor, because the jobs run in the background.
 */
package net.bridario.core.v2.tablet.fragments;

import static net.bridario.core.v2.booking.BookingTestKit.fill;
import static net.bridario.core.v2.booking.BookingTestKit.rows;
import static net.bridario.core.v2.booking.BookingTestKit.unreachable;
import static net.bridario.core.v2.booking.BookingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.BookingApi;
import unnamed.CreateBookingTask;
import unnamed.LoadBookingTask;
import unnamed.UpdateBookingTask;

/** The tablet booking screen's jobs against the backend replacement, as user 42 (header image over https). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BookingTabletTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FragmentActivity host;
    private UserBookingTabletFragment fragment;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        BookingTestKit.signIn(context);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new UserBookingTabletFragment();
        Bundle args = new Bundle();
        args.putString("id_fragment", "booking_fragment,113");
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists before the wait
        // below. android.R.id.content is the activity's root container.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "booking_fragment,113").commitNow();
        waitFor("the booking", () -> bookings().getChildCount() > 0);
    }

    private ViewGroup bookings() {
        return UserBookingTabletFragment.getBookingsContainer(fragment);
    }

    @Test
    public void loadShowsTheBookingAndMyReservations() {
        assertEquals("Peluquería Bridario", ((TextView) fragment.getView().findViewById(R.id.bookingTitle)).getText().toString());
        assertEquals("Plano del local", ((TextView) fragment.getView().findViewById(R.id.bookingOptionTwoLabel)).getText().toString());
        // Each row reads as date, time and status. A fresh account holds one confirmed
        // reservation.
        assertEquals(Collections.singletonList("15/03/2030 10:30 Confirmada"), rows(bookings()));

        fragment.getView().findViewById(R.id.bookingOptionTwo).performClick();
        // The second option opens the document through an activity intent that carries its URL as
        // data.
        assertEquals("https://www.bookings.example/docs/plano.jpg", shadowOf(host).getNextStartedActivity().getDataString());

        bookings().getChildAt(0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The details dialog lists fields in order, and child 1 is the status line.
        assertEquals("Estado: Confirmada", ((TextView) ((ViewGroup) details.findViewById(R.id.bookingDetailsFields)).getChildAt(1)).getText().toString());
        details.findViewById(R.id.bookingDetailsClose).performClick();
        assertEquals(false, details.isShowing());
    }

    @Test
    public void requestSendsTheFormAndListsTheNewReservationOnce() {
        fragment.getView().findViewById(R.id.bookingRequestButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form);
        // Clears the backend's record of cleartext requests just before confirming, so the empty
        // check at the end covers only the create and the reload after it.
        Backend.start().cleartext.clear();
        form.findViewById(R.id.bookingFormConfirm).performClick();
        // Waits for exactly two rows, and BookingApi.count confirms the backend also holds two. A
        // duplicate create or a doubled row would fail one of these checks.
        waitFor("the new reservation", () -> bookings().getChildCount() == 2);
        assertEquals(Arrays.asList("15/03/2030 10:30 Confirmada", "20/05/2031 09:05 Pendiente"), rows(bookings()));
        assertEquals("Reserva solicitada", ShadowToast.getTextOfLatestToast());
        assertEquals(2, BookingApi.count("42"));
        // The reservation and the reload that lists it go over https.
        assertEquals(Collections.emptyList(), Backend.start().cleartext);
    }

    @Test
    public void aLoadThatCannotConnectIsAnError() {
        LoadBookingTask load = new LoadBookingTask(fragment);
        load.setShowProgress(false);
        // Calls the load's "index" step against an unreachable backend, with the progress dialog
        // off. The fragment's rows are not touched.
        assertEquals("Error!", unreachable(load, "index"));
    }

    @Test
    public void aRequestThatCannotConnectIsAnErrorAndKeepsTheForm() {
        fragment.getView().findViewById(R.id.bookingRequestButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        CreateBookingTask create = new CreateBookingTask(fragment);
        // A failing create must leave the attached form showing, so the user's input is not lost.
        create.enableProgressDialog();
        create.setDialog(form);
        assertEquals("Error!", unreachable(create, "createReservation"));
        assertTrue(form.isShowing());
    }

    @Test
    public void aCancelThatCannotConnectIsAnErrorAndKeepsTheStatus() {
        UpdateBookingTask cancel = new UpdateBookingTask(fragment);
        cancel.enableProgressDialog();
        // Cancels the first loaded reservation. After the failure, its row still reads Confirmada.
        cancel.setBooking(UserBookingTabletFragment.getUserBookings(fragment).get(0));
        assertEquals("Error!", unreachable(cancel, "changeStatus"));
        assertEquals(Collections.singletonList("15/03/2030 10:30 Confirmada"), rows(bookings()));
    }

    @Test
    public void cancelMarksTheReservationCancelled() {
        bookings().getChildAt(0).findViewById(R.id.bookingRowCancel).performClick();
        waitFor("the cancel", () -> rows(bookings()).equals(Collections.singletonList("15/03/2030 10:30 Anulada")));
        // Status 3 on the backend is what the row shows as "Anulada", and the same value is set
        // before the push below.
        assertEquals(3, BookingApi.status("42", "1"));
        // A cancelled reservation loses its cancel button.
        assertEquals(View.GONE, bookings().getChildAt(0).findViewById(R.id.bookingRowCancel).getVisibility());
    }

    @Test
    public void bookingPushReloadsTheListAndClearsItsNotification() {
        // Sets the backend's status before the push, so the reload the push causes lists the
        // reservation as Anulada.
        BookingApi.setStatus("42", "1", 3);
        Intent push = new Intent().putExtra("booking", "1").putExtra("subject", "Reserva").putExtra("message", "Anulada");
        // The service posts notification 42 (id_device) and broadcasts; the host's receiver cancels it and reloads.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reload", () -> rows(bookings()).equals(Collections.singletonList("15/03/2030 10:30 Anulada")));
        assertNull(shadowOf(notifications).getNotification(42));
        // Checked after the reload. A reload that added the form's fields again would change this
        // count.
        assertEquals(3, UserBookingTabletFragment.getBookingFields(fragment).size());
    }
}
