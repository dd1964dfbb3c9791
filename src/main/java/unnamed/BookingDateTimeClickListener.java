/*
 * Opens a date picker seeded from the fragment's calendar. DateThenTimeListener writes the chosen
 * date into the field and then opens a time picker. The dialog can only be closed through its
 * buttons.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class BookingDateTimeClickListener implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final BookingField bookingField;
    private final EditText dateField;

    public BookingDateTimeClickListener(UserBookingTabletFragment fragment,
                                        BookingField bookingField, EditText dateField) {
        this.fragment = fragment;
        this.bookingField = bookingField;
        this.dateField = dateField;
    }

    @Override
    public final void onClick(View v) {
        DatePickerDialog dialog = new DatePickerDialog(fragment.getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DateThenTimeListener(this, dateField),
                fragment.calendar.get(Calendar.YEAR),
                fragment.calendar.get(Calendar.MONTH), fragment.calendar
                .get(Calendar.DAY_OF_MONTH));
        // For fixed fields the picker refuses days before the calendar's current instant, so past
        // dates cannot be chosen.
        if (bookingField.isFixed()) {
            dialog.getDatePicker().setMinDate(fragment.calendar.getTime().getTime());
        }

        // From API 21 the negative button is replaced by a localized cancel button, which also
        // empties the field through ClearDateOnCancelListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.reservas_cancelar), new ClearDateOnCancelListener(this, dateField));
        }

        // Not cancelable, so a back press or an outside touch cannot dismiss the dialog; only a
        // button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

}
