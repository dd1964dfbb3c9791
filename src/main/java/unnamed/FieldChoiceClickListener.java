/*
 * Opens a single-choice dialog listing a field's params when its text field is clicked;
 * ChoiceConfirmListener applies the choice when the user accepts.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

public final class FieldChoiceClickListener implements View.OnClickListener {
	final UserBookingActivity activity;
	private final BookingField field;
	private final EditText text;
	
	public FieldChoiceClickListener(UserBookingActivity activity, BookingField field, EditText text) {
		this.activity = activity;
		this.field = field;
		this.text = text;
	}
	
	public final void onClick(View v) {
		// The field's params list must be set. It is copied into an array that both the dialog and
		// ChoiceConfirmListener index, so positions match.
		CharSequence[] choices = new CharSequence[field.getmParams().size()];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = field.getmParams().get(i);
		}

		// With a null item listener, tapping an item only moves the check mark; nothing is stored
		// until the accept button is pressed.
		new AlertDialog.Builder(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setSingleChoiceItems(choices, 0, null)
				.setPositiveButton(R.string.reservas_aceptar, new ChoiceConfirmListener(this, text, choices))
				.show();
	}
}
