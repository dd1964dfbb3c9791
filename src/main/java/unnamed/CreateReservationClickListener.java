/*
 * Validates the booking form. When the form is valid and the device is online, it serializes the
 * activity's fields with Gson and submits them as a JSON array string through
 * ReservationSubmitTask; in every other case it shows a toast.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

public final class CreateReservationClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    private final Dialog dialog;
    
    public CreateReservationClickListener(UserBookingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        if (activity.isFormValid()) {
            // fields must serialize to a JSON array, or getAsJsonArray throws. This line sits
            // outside the try below, so that exception is not caught there.
            JsonArray reservationJson = new GsonBuilder().create().toJsonTree(activity.fields).getAsJsonArray();
            if (NetworkUtils.isConnected(UserBookingActivity.getContext(activity)))
                try {
                    ReservationSubmitTask submitTask = new ReservationSubmitTask(activity);
                    submitTask.enableProgress();
                    submitTask.setDialog(dialog);
                    submitTask.setReservation(reservationJson.toString());
                    submitTask.execute(new String[]{"https://www.service.example/api/booking/createReservation"});
                    // Returning here skips the invalid-form branch. An exception while setting up
                    // or starting the task is swallowed, and control reaches the same kind of
                    // return after the else.
                    return;
                    
                } catch (Exception e) {
                    
                }
            else
                Toast.makeText(UserBookingActivity.getContext(activity), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        // For an invalid form, fields is emptied before the message is shown.
        activity.fields.clear();
        Toast.makeText(UserBookingActivity.getContext(activity), UserBookingActivity.getContext(activity).getResources().getString(R.string.parametros2), Toast.LENGTH_SHORT).show();
    }
}
