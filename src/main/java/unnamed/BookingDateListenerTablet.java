/*
 * Copies the date picked in the dialog into the booking fragment's shared calendar.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class BookingDateListenerTablet implements DatePickerDialog.OnDateSetListener {

    final UserBookingTabletFragment fragment;

    public BookingDateListenerTablet(UserBookingTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                int dayOfMonth) {

        // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is passed as is. Only
        // year, month and day change, and the calendar's time fields are kept.
        fragment.calendar.set(Calendar.YEAR, year);
        fragment.calendar.set(Calendar.MONTH, monthOfYear);
        fragment.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

    }

}
