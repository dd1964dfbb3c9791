/*
 * Opens a date picker for a booking form field, seeded from the activity's calendar. It chains the
 * chosen date into a time picker through BookingDateSetListener, which writes the result into the
 * given EditText.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

public final class BookingDatePickerClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    private final BookingField field;
    private final EditText text;
    
    public BookingDatePickerClickListener(UserBookingActivity activity, BookingField field, EditText text) {
        this.activity = activity;
        this.field = field;
        this.text = text;
    }
    
    public final void onClick(View v) {
        // Each click creates a new BookingDateSetListener, so every dialog starts with a fresh
        // pending flag and can lead to its own time picker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new BookingDateSetListener(this, text), activity.calendar.get(Calendar.YEAR), activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.DAY_OF_MONTH));
        if (field.isFixed()) {
            // For fixed fields, dates before the calendar's current instant cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(activity.calendar.getTime().getTime());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The negative button is labelled with the cancel string, and pressing it clears the
            // field.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, UserBookingActivity.getContext(activity).getResources().getString(R.string.reservas_cancelar), new DatePickerCancelListener(this, text));
        }
        // Because the dialog is not cancelable, it closes only through its buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }
}
