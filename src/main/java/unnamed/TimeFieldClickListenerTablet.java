/*
 * Opens a 24-hour TimePickerDialog that starts at the hour and minute in the fragment's calendar.
 * The chosen time goes to a TimeTextSetListener built with this listener and the field.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class TimeFieldClickListenerTablet implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final EditText timeField;

    public TimeFieldClickListenerTablet(UserBookingTabletFragment fragment,
                                  EditText timeField) {
        this.fragment = fragment;
        this.timeField = timeField;
    }

    @Override
    public final void onClick(View v) {
        // The final true selects the 24-hour clock.
        new TimePickerDialog(fragment.getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimeTextSetListener(this, timeField),
                fragment.calendar.get(Calendar.HOUR_OF_DAY),
                fragment.calendar.get(Calendar.MINUTE), true).show();
    }

}
