/*
 * Opens a time picker when a view is clicked, preset from the activity's shared calendar, and
 * passes the picked time to a TimeSetHandler for the given text field.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.ui.UserBookingActivity;

public final class TimeFieldClickListener implements View.OnClickListener {
	final UserBookingActivity activity;
	private final EditText text;
	
	public TimeFieldClickListener(UserBookingActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	public final void onClick(View v) {
		// The final true selects 24-hour display, matching the 0–23 range of HOUR_OF_DAY.
		new TimePickerDialog(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimeSetHandler(this, text),
				activity.calendar.get(Calendar.HOUR_OF_DAY), activity.calendar.get(Calendar.MINUTE), true).show();
	}
}
