/*
 * Handles the accept button of the choice dialog that FieldChoiceClickListener builds: it puts the
 * checked option in the text field and stores it in the activity's field values under the field's
 * hint.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import net.bridario.core.v2.ui.UserBookingActivity;

final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
	final FieldChoiceClickListener owner;
	private final EditText text;
	private final CharSequence[] choices;

	ChoiceConfirmListener(FieldChoiceClickListener owner, EditText text, CharSequence[] choices) {
		this.owner = owner;
		this.text = text;
		this.choices = choices;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ListView list = ((AlertDialog) dialog).getListView();
		// The dialog opens with item 0 checked, so accepting without touching the list picks the
		// first choice.
		int position = list.getCheckedItemPosition();
		text.setText(choices[position]);
		UserBookingActivity.getFieldValues(this.owner.activity).put(text.getHint().toString(), String.valueOf(choices[position]));
	}
}
