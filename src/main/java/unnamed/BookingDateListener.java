/*
 * Copies the date chosen in a date picker into the booking activity's shared calendar, so later
 * reads of that calendar see the new year, month and day.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import net.bridario.core.v2.ui.UserBookingActivity;

public final class BookingDateListener implements DatePickerDialog.OnDateSetListener {
    final UserBookingActivity activity;
    
    public BookingDateListener(UserBookingActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The month arrives zero-based and is stored as is, which matches Calendar.MONTH; the
     * calendar's hour and minute stay untouched.
     */
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        activity.calendar.set(Calendar.YEAR, year);
        activity.calendar.set(Calendar.MONTH, month);
        activity.calendar.set(Calendar.DAY_OF_MONTH, day);
    }
}
