/*
 * Empties a date field when the date dialog's negative button is pressed, so a cancelled pick
 * leaves no date text.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class ClearDateOnCancelListener implements DialogInterface.OnClickListener {

    final BookingDateTimeClickListener parent;
    private final EditText field;

    ClearDateOnCancelListener(BookingDateTimeClickListener parent, EditText field) {
        this.parent = parent;
        this.field = field;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Other buttons pass through without touching the field.
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            field.setText("");
        }
    }
}
