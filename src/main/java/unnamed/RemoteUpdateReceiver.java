/*
 * Responds to the remote booking-update broadcast by cancelling the user's notification and, when
 * the network is connected, reloading the bookings without a progress dialog; when offline it
 * shows a toast instead. Broadcasts with any other action are ignored.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

public final class RemoteUpdateReceiver extends BroadcastReceiver {
	final UserBookingActivity activity;

	public RemoteUpdateReceiver(UserBookingActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.bridario.puublix2.action.remote_update_booking")) {
			NotificationManager notificationManager = (NotificationManager)UserBookingActivity.getContext(activity).getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the user id parsed as an integer, so the user id must be a
			// decimal number string.
			notificationManager.cancel(Integer.valueOf(UserBookingActivity.getUserId(activity)).intValue());
			if (NetworkUtils.isConnected(UserBookingActivity.getContext(activity))) {
				// The lists are cleared first because BookingLoadTask appends to them.
				UserBookingActivity.resetBookings(activity);
				try {
					BookingLoadTask bookingLoadTask = new BookingLoadTask(activity);
					bookingLoadTask.setShowProgress(false);
					bookingLoadTask.execute(new String[] { "https://www.bookings.example/api/booking/index" });
				} catch (Exception ex) {}
			} else {
				Toast.makeText(UserBookingActivity.getContext(activity), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
