/*
 * Date field of the tablet booking form: a tap opens a light date picker that starts on the
 * fragment's calendar date, and DateTextSetListener receives the picked date for the field.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class DateFieldClickListenerTablet implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final EditText dateField;

    public DateFieldClickListenerTablet(UserBookingTabletFragment fragment,
                                  EditText dateField) {
        this.fragment = fragment;
        this.dateField = dateField;
    }

    @Override
    public final void onClick(View v) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        new DatePickerDialog(fragment.getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DateTextSetListener(this, dateField),
                fragment.calendar.get(Calendar.YEAR),
                fragment.calendar.get(Calendar.MONTH), fragment.calendar
                .get(Calendar.DAY_OF_MONTH)).show();
    }

}
