/*
 * Opens a date picker when a view is clicked, preset from the activity's shared calendar, and
 * passes the picked date to a DateSetHandler for the given text field.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.ui.UserBookingActivity;

public final class DateFieldClickListener implements View.OnClickListener {
	final UserBookingActivity activity;
	private final EditText text;
	
	public DateFieldClickListener(UserBookingActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	public final void onClick(View v) {
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
		new DatePickerDialog(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DateSetHandler(this, text),
				activity.calendar.get(Calendar.YEAR), activity.calendar.get(Calendar.MONTH),
				activity.calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
