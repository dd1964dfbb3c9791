/*
 * Opens the details of the booking attached to the clicked view.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.ui.UserBookingActivity;

public final class BookingItemClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    
    public BookingItemClickListener(UserBookingActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(View view) {
        // The view's tag must hold a UserBooking; any other type throws ClassCastException, and a
        // missing tag is passed on as null.
        UserBooking booking = (UserBooking) view.getTag();
        activity.showBookingDetails(booking);
    }
}
