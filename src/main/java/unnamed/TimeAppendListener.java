/*
 * Appends a picked time as " HH:mm" to the date text already in the field.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

final class TimeAppendListener implements TimePickerDialog.OnTimeSetListener {

    final DateThenTimeListener parent;
    private final EditText timeField;

    TimeAppendListener(DateThenTimeListener parent,
                       EditText timeField) {
        this.parent = parent;
        this.timeField = timeField;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

        // "dd/MM/yyyy" is 10 characters and " HH:mm" adds 6, so a field of 16 or more characters
        // already holds a time and is not appended again. For example, 14 and 5 append " 14:05".
        if (timeField.getText().toString().length() < 16) {
            String hour = String.format("%02d", hourOfDay);
            String min = String.format("%02d", minute);
            String time = timeField.getText().toString();
            timeField.setText(time + " " + hour + ":" + min);
        }

    }

}
