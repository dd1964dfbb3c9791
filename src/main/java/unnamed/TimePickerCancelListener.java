/*
 * Cancelling the time picker clears the whole field, including the dd/MM/yyyy date that
 * BookingDateSetListener already wrote, so no date is left without a time.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class TimePickerCancelListener implements DialogInterface.OnClickListener {
    final BookingDateSetListener dateListener;
    private final EditText text;
    
    TimePickerCancelListener(BookingDateSetListener dateListener, EditText text) {
        this.dateListener = dateListener;
        this.text = text;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            text.setText("");
        }
    }
}
