/*
 * Second step of the tablet date-and-time entry. It writes the picked date into the field, then
 * opens a 24-hour time picker seeded from the fragment's calendar, and TimeAppendListener appends
 * the chosen time. The time dialog's cancel button empties the field.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

final class DateThenTimeListener implements DatePickerDialog.OnDateSetListener {

    final BookingDateTimeClickListener parent;
    private final EditText dateField;
    /**
     * Starts true and is cleared on the first onDateSet, so the date text and the time dialog
     * happen only once per instance; later calls do nothing.
     */
    boolean dateSelectionPending;

    DateThenTimeListener(BookingDateTimeClickListener parent,
                         EditText dateField) {
        this.parent = parent;
        this.dateField = dateField;
        dateSelectionPending = true;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                int dayOfMonth) {
        if (dateSelectionPending) {
            dateSelectionPending = false;
            String month = String.format("%02d", monthOfYear + 1);
            String day = String.format("%02d", dayOfMonth);
            // The field now holds ten characters, "dd/MM/yyyy", which is the length
            // TimeAppendListener relies on.
            dateField.setText(day + "/" + month + "/" + year);
            // Now the time selection
            TimePickerDialog timeDialog = new TimePickerDialog(parent.fragment.getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimeAppendListener(this, dateField),
                    parent.fragment.calendar.get(Calendar.HOUR_OF_DAY),
                    parent.fragment.calendar.get(Calendar.MINUTE), true);

            // Same API 21 cancel replacement as on the date dialog; here it clears the date that
            // was already written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                timeDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, UserBookingTabletFragment.getHostActivity(parent.fragment).getResources().getString(R.string.reservas_cancelar), new ClearTimeOnCancelListener(this, dateField));
            }

            // Non-cancelable, so the time dialog closes only through its buttons.
            timeDialog.setCancelable(false);
            timeDialog.show();
        }
    }
}
