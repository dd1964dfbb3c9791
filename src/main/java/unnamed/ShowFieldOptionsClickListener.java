/*
 * Shows the booking field's options in a single-choice dialog. On OK, OptionSelectedListener puts
 * the checked option into the text field and into the fragment's field values.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class ShowFieldOptionsClickListener implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final BookingField bookingField;
    private final EditText textField;

    public ShowFieldOptionsClickListener(UserBookingTabletFragment fragment,
                                         BookingField bookingField, EditText textField) {
        this.fragment = fragment;
        this.bookingField = bookingField;
        this.textField = textField;
    }

    @Override
    public final void onClick(View v) {

        // The options are copied in order into a CharSequence array, which is the type the
        // single-choice builder takes.
        final CharSequence[] items = new CharSequence[bookingField.getmParams()
                .size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = bookingField.getmParams().get(i);
        }

        // Creamos el componente para mostrar items
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The first option starts checked and the item listener is null, so tapping an item only
        // moves the check. Nothing is saved until OK, which reads the checked position.
        builder.setSingleChoiceItems(items, 0, null);

        // Definimos el boton de aceptar
        builder.setPositiveButton(R.string.reservas_aceptar, new OptionSelectedListener(this, textField, items));

        builder.show();

    }

}
