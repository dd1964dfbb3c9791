/*
 * Writes a picked date into the field as day/month/year, with a two-digit day and month.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

final class DateTextSetListener implements DatePickerDialog.OnDateSetListener {

    final DateFieldClickListenerTablet parent;
    private final EditText dateField;

    DateTextSetListener(DateFieldClickListenerTablet parent,
                        EditText dateField) {
        this.parent = parent;
        this.dateField = dateField;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                int dayOfMonth) {
        // DatePicker months are zero-based, so index 0 becomes "01"; day 7 with month index 2
        // gives "07/03/" followed by the year.
        String month = String.format("%02d", monthOfYear + 1);
        String day = String.format("%02d", dayOfMonth);
        dateField.setText(day + "/" + month + "/" + year);
    }

}
