/*
 * Sends a status change with code "3" for one booking to the server through UpdateBookingTask,
 * with a progress dialog shown.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class ChangeBookingStatusClickListener implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final UserBooking booking;

    public ChangeBookingStatusClickListener(UserBookingTabletFragment fragment, UserBooking booking) {
        this.fragment = fragment;
        this.booking = booking;
    }

    @Override
    public final void onClick(View view) {
        UpdateBookingTask updateBookingTask = new UpdateBookingTask(fragment);
        updateBookingTask.setStatus("3");
        updateBookingTask.setBookingId(booking.getId());
        // All setters must run before execute, because execute starts the request with whatever
        // values are set at that moment.
        updateBookingTask.setBooking(booking);
        updateBookingTask.enableProgressDialog();
        updateBookingTask.execute("http://www.booking-server.example/api/booking/changeStatus");
    }

}
