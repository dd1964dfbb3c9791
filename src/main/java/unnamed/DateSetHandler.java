/*
 * Writes the date chosen in a date picker into a text field as day/month/year, with the day and
 * month padded to two digits.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
	final DateFieldClickListener owner;
	private final EditText text;
	
	DateSetHandler(DateFieldClickListener owner, EditText text) {
		this.owner = owner;
		this.text = text;
	}
	
	public final void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		String day = String.format("%02d", dayOfMonth);
		// Picker months start at 0, so monthOfYear 2 with day 5 gives "05/03/" followed by the
		// year.
		String month = String.format("%02d", (monthOfYear+1));
		text.setText(day+"/"+month+"/"+year);
	}
}
