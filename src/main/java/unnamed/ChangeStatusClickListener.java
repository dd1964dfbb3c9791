/*
 * Sends a status change for one booking to the server by running an UpdateBookingStatusTask with a
 * progress indicator.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.ui.UserBookingActivity;

public final class ChangeStatusClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    private final UserBooking booking;
    
    public ChangeStatusClickListener(UserBookingActivity activity, UserBooking booking) {
        this.activity = activity;
        this.booking = booking;
    }
    
    public final void onClick(View view) {
        // A new task is built for each click because an AsyncTask instance can be executed only
        // once; calling execute a second time on the same instance throws.
        UpdateBookingStatusTask updateBookingStatusTask = new UpdateBookingStatusTask(activity);
        // The status is sent as the string "3", and the task receives both the booking's id and
        // the booking itself.
        updateBookingStatusTask.setStatus("3");
        updateBookingStatusTask.setBookingId(booking.getId());
        updateBookingStatusTask.setBooking(booking);
        updateBookingStatusTask.enableProgress();
        updateBookingStatusTask.execute(new String[]{"http://www.service.example/api/booking/changeStatus"});
    }
}
