/*
 * Writes the picked date into the field as dd/MM/yyyy, then opens a 24-hour time picker whose
 * listener appends the time. Cancelling that time picker clears the field.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

final class BookingDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BookingDatePickerClickListener clickListener;
    private final EditText text;
    /**
     * True for each new dialog; it is set to false on the first onDateSet, before any UI work is
     * done.
     */
    boolean pending = true;
    
    BookingDateSetListener(BookingDatePickerClickListener clickListener, EditText text) {
        this.clickListener = clickListener;
        this.text = text;
    }

    public final void onDateSet(DatePicker view, int year, int month, int day) {
        
        // Only the first date selection opens the time picker
        if (pending) {
            pending = false;
            String dayStr = String.format("%02d", day);
            // DatePicker months are zero-based. For example, day 5 and month 2 give "05/03/"
            // followed by the year.
            String monthStr = String.format("%02d", month + 1);
            text.setText(dayStr + "/" + monthStr + "/" + year);
            // The final true selects 24-hour mode, so hours arrive as 0 to 23 for the HH:mm
            // suffix.
            TimePickerDialog timePickerDialog = new TimePickerDialog(clickListener.activity, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new BookingTimeSetListener(this, text), clickListener.activity.calendar.get(Calendar.HOUR_OF_DAY), clickListener.activity.calendar.get(Calendar.MINUTE), true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, UserBookingActivity.getContext(clickListener.activity).getResources().getString(R.string.reservas_cancelar), new TimePickerCancelListener(this, text));
            }
            timePickerDialog.setCancelable(false);
            timePickerDialog.show();
        }
    }
}
