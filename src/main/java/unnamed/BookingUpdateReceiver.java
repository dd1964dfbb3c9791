/*
 * Handles the remote booking-update broadcast. It dismisses the fragment's notification, then
 * reloads bookings from the server, or shows a no-connection toast when offline. Broadcasts with
 * any other action are ignored.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class BookingUpdateReceiver extends BroadcastReceiver {

    final UserBookingTabletFragment fragment;

    public BookingUpdateReceiver(UserBookingTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The notification is cancelled before the connectivity check, so it disappears even when
        // no reload follows.
        if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_booking")) {
            ((NotificationManager) UserBookingTabletFragment.getHostActivity(fragment)
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(Integer.valueOf(UserBookingTabletFragment.getNotificationId(fragment)));
            if (NetworkUtils.isConnected(UserBookingTabletFragment.getHostActivity(fragment))) {
                UserBookingTabletFragment.resetBookingData(fragment);
                try {
                    LoadBookingTask loadBookingTask = new LoadBookingTask(fragment);
                    // No progress dialog is shown, so the refresh runs without blocking the
                    // screen.
                    loadBookingTask.setShowProgress(false);
                    // Any exception while building or starting the task is swallowed, which leaves
                    // the booking data reset and no reload running.
                    loadBookingTask.execute("http://www.booking-server.example/api/booking/index");
                } catch (Exception ignored) {
                }
            } else {
                Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();

            }
        }
    }
}
