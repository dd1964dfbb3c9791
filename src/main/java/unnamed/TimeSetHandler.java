/*
 * Writes the time chosen in a time picker into a text field as zero-padded 24-hour HH:MM.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
	final TimeFieldClickListener owner;
	private final EditText text;

	TimeSetHandler(TimeFieldClickListener owner, EditText text) {
		this.owner = owner;
		this.text = text;
	}

	public final void onTimeSet(TimePicker view, int hourOfDay,
			int minute) {
		String hour = String.format("%02d", hourOfDay);
		// For example, hourOfDay 9 and minute 5 give "09:05".
		String min = String.format("%02d", minute);
		text.setText(hour + ":" + min);
	}
}
