/*
 * Writes a picked time into the field as 24-hour HH:mm, replacing any earlier text.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

final class TimeTextSetListener implements TimePickerDialog.OnTimeSetListener {

    final TimeFieldClickListenerTablet parent;
    private final EditText timeField;

    TimeTextSetListener(TimeFieldClickListenerTablet parent,
                        EditText timeField) {
        this.parent = parent;
        this.timeField = timeField;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Both parts are zero-padded to two digits, so 9 and 5 become "09:05".
        String hour = String.format("%02d", hourOfDay);
        String min = String.format("%02d", minute);
        timeField.setText(hour + ":" + min);
    }

}
