/*
 * Clears the booking field when the date picker's negative button is pressed, so no previously
 * written date stays in it.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class DatePickerCancelListener implements DialogInterface.OnClickListener {
    final BookingDatePickerClickListener clickListener;
    private final EditText text;
    
    DatePickerCancelListener(BookingDatePickerClickListener clickListener, EditText text) {
        this.clickListener = clickListener;
        this.text = text;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // Any other button value leaves the text unchanged.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            text.setText("");
        }
    }
}
