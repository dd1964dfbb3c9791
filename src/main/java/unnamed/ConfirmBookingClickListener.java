/*
 * Submits the fragment's pending reservations when the confirm view is clicked. Valid data is
 * serialized to JSON and posted by CreateBookingTask, together with the open dialog. Invalid data
 * is discarded and an error toast is shown.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class ConfirmBookingClickListener implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final Dialog dialog;

    public ConfirmBookingClickListener(UserBookingTabletFragment fragment,
                                       Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        if (fragment.isBookingValid()) {

            // Gson serializes the reservations; getAsJsonArray throws if the result is not a JSON
            // array, so reservations must serialize as a collection.
            final JsonArray reservationData = new GsonBuilder().create().toJsonTree(fragment.reservations).getAsJsonArray();

            if (NetworkUtils.isConnected(UserBookingTabletFragment.getHostActivity(fragment))) {
                try {
                    CreateBookingTask createBookingTask = new CreateBookingTask(fragment);
                    createBookingTask.enableProgressDialog();
                    createBookingTask.setDialog(dialog);
                    // The array travels to the task as its JSON text.
                    createBookingTask.setReservationData(reservationData.toString());
                    // Exceptions while creating or starting the task are swallowed, and no message
                    // is shown.
                    createBookingTask.execute("https://www.booking-server.example/api/booking/createReservation");
                } catch (Exception ignored) {
                }
            } else {
                Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Clearing the list means every reservation must be entered again before a retry.
            fragment.reservations.clear();
            Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.parametros2), Toast.LENGTH_SHORT).show();
        }

    }

}
