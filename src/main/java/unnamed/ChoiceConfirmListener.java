package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import net.bridario.core.v2.ui.UserBookingActivity;

/**
 * Confirms the choice dialog, copying the checked entry into the field and into the activity's
 * field values.
 */
final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
	final FieldChoiceClickListener owner;
	private final EditText text;
	private final CharSequence[] sequences;

	ChoiceConfirmListener(FieldChoiceClickListener owner, EditText text, CharSequence[] sequences) {
		this.owner = owner;
		this.text = text;
		this.sequences = sequences;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		ListView lw = ((AlertDialog) dialog).getListView();
		int which = lw.getCheckedItemPosition();
		text.setText(sequences[which]);
		// Keyed by the EditText's hint, so two fields with the same hint overwrite each other's
		// value.
		UserBookingActivity.getFieldValues(this.owner.activity).put(text.getHint().toString(), String.valueOf(sequences[which]));
	}
}
