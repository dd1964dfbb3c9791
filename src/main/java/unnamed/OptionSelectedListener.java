package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

final class OptionSelectedListener implements DialogInterface.OnClickListener {

    final ShowFieldOptionsClickListener parent;
    private final EditText textField;
    private final CharSequence[] options;

    OptionSelectedListener(ShowFieldOptionsClickListener parent,
                           EditText textField, CharSequence[] options) {
        this.parent = parent;
        this.textField = textField;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        int selectedPosition = ((AlertDialog) dialog).getListView()
                .getCheckedItemPosition();

        // En primer lugar mostramos ese valor en el textField seleccionado
        // para el que se mostraron los items
        textField.setText(options[selectedPosition]);

        // Y en segundo lugar actualizamos el fieldValues HashMap con esa
        // informacion
        UserBookingTabletFragment.getFieldValues(parent.fragment).put(textField.getHint()
                .toString(), String.valueOf(options[selectedPosition]));

    }

}
