/*
 * Opens the detail view for the booking stored as the clicked view's tag.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class ShowBookingClickListener implements View.OnClickListener {

    final UserBookingTabletFragment fragment;

    public ShowBookingClickListener(UserBookingTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        // Every view using this listener must carry a UserBooking tag; a tag of any other type
        // fails the cast.
        UserBooking booking = (UserBooking) view.getTag();

        fragment.showBookingDetails(booking);

    }

}
