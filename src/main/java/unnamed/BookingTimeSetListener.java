/*
 * Appends the chosen time to the date already in the field, giving dd/MM/yyyy HH:mm.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

final class BookingTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final BookingDateSetListener dateListener;
    private final EditText text;
    
    BookingTimeSetListener(BookingDateSetListener dateListener, EditText text) {
        this.dateListener = dateListener;
        this.text = text;
    }
    
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Append the time only if it is not already present ("dd/MM/yyyy" is shorter than 16 chars)
        if (text.getText().toString().length() < 16) {
            // The ten date characters plus " HH:mm" make exactly 16, so a repeated callback fails
            // the length check. For example, hour 9 and minute 7 append " 09:07".
            text.setText(text.getText().toString() + " " + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        }
    }
}
