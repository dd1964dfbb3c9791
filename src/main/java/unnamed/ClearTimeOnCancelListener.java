/*
 * Empties the field when the time dialog's negative button is pressed, which discards the date
 * text DateThenTimeListener already wrote.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class ClearTimeOnCancelListener implements DialogInterface.OnClickListener {

    final DateThenTimeListener parent;
    private final EditText field;

    ClearTimeOnCancelListener(DateThenTimeListener parent, EditText field) {
        this.parent = parent;
        this.field = field;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only the negative button clears the field; other buttons leave the text as it is.
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            field.setText("");
        }
    }
}
