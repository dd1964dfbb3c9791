package unnamed;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

final class BookingTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final BookingDateSetListener dateListener;
    private final EditText text;
    
    BookingTimeSetListener(BookingDateSetListener dateListener, EditText text) {
        this.dateListener = dateListener;
        this.text = text;
    }
    
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Append the time only if it is not already present ("dd/MM/yyyy" is shorter than 16 chars)
        if (text.getText().toString().length() < 16) {
            text.setText(new StringBuilder(new StringBuilder(String.valueOf(text.getText().toString())).append(" ").toString()).append(String.format("%02d", new Object[]{Integer.valueOf(hourOfDay)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(minute)})).toString());
        }
    }
}
