/*
 * Turns network-provider fixes into one-time notifications for the alerts still flagged as new.
 * onStartCommand registers this service as the listener once and replays the last known fix. Every
 * fix, live or replayed, runs onLocationChanged, which checks each new alert against its stored
 * places with inRange, posts it through showAlert and clears is_new so that later fixes skip it.
 * The registration is held in locationManager until onDestroy removes it.
 */
package net.bridario.core.v1.commons.components;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import net.bridario.core.v2.ui.AlertasActivity;
import net.bridario.uctl8479id4300.R;

import unnamed.AlertLocationsSortOrder;
import unnamed.AlertsSortOrder;
import unnamed.AppLogger;

/**
 * Watches the device's location (network provider) and, when it comes within an alert's range
 * (metres) of one of the alert's locations, notifies that geopromo once: the alert then stops
 * being new. Started by MainActivityTablet when geopromos are enabled.
 */
public class LocationService extends Service implements LocationListener {

	private static final String CHANNEL = "geopromos";

	private LocationManager locationManager;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check makes registration happen once per service instance, even though
		// START_STICKY restarts and repeated startService calls can deliver onStartCommand many
		// times.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				// Updates arrive at most every 60000 ms and only after a move of at least 50 m.
				// The last known fix is replayed at once, so alerts near the current position do
				// not wait for the first update.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, this);
				Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (last != null)
					onLocationChanged(last);
			} catch (SecurityException e) {
				// Thrown without location permission; because locationManager is already set,
				// later start commands do not retry.
				AppLogger.log(e);
			} catch (IllegalArgumentException e) {
				// Thrown when the device has no network provider; it is handled like a missing
				// permission.
				AppLogger.log(e);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// locationManager is null when onStartCommand never ran; otherwise the listener must be
		// removed so that no fixes reach a destroyed service.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Reads only alerts with is_new = 1, in the column order _id, title, description, range
		// that the getString indexes below rely on.
		Cursor alerts = getContentResolver().query(AlertsSortOrder.CONTENT_URI,
				new String[] { "_id", "title", "description", "range" }, "is_new = ?", new String[] { "1" }, null);
		if (alerts == null)
			return;
		while (alerts.moveToNext()) {
			String id = alerts.getString(0);
			if (inRange(id, location, alerts.getString(3))) {
				showAlert(id, alerts.getString(1), alerts.getString(2));
				ContentValues seen = new ContentValues();
				seen.put("is_new", 0);
				// Clearing is_new right after notifying keeps the alert from being announced
				// again; an alert out of range stays new and is checked again on the next fix.
				getContentResolver().update(AlertsSortOrder.CONTENT_URI, seen, "_id = ?", new String[] { id });
			}
		}
		alerts.close();
	}

	/**
	 * Whether the location is within range metres of any of the alert's locations.
	 */
	private boolean inRange(String id, Location location, String range) {
		float metres;
		try {
			// A null or non-numeric range makes parseFloat throw, so the alert never matches;
			// range "150" means 150 m.
			metres = Float.parseFloat(range == null ? "" : range);
		} catch (NumberFormatException e) {
			return false;
		}
		boolean near = false;
		Cursor places = getContentResolver().query(AlertLocationsSortOrder.CONTENT_URI,
				new String[] { "latitude", "longitude" }, "id_alert = ?", new String[] { id }, null);
		if (places == null)
			return false;
		float[] distance = new float[1];
		// Stops at the first place within range: with range 150 and places 320 m and 120 m away,
		// near becomes true on the second place and no further places are read.
		while (!near && places.moveToNext()) {
			try {
				Location.distanceBetween(location.getLatitude(), location.getLongitude(),
						Double.parseDouble(places.getString(0)), Double.parseDouble(places.getString(1)), distance);
				near = distance[0] <= metres;
			} catch (NumberFormatException e) {
				// A location without coordinates never matches
			}
		}
		places.close();
		return near;
	}

	private void showAlert(String id, String title, String description) {
		Intent intent = new Intent(this, AlertasActivity.class);
		intent.putExtra("Categoria", getString(R.string.menu_geopromo));
		// id.hashCode() is both this request code and the notification id below. Each alert
		// therefore gets its own PendingIntent and notification, and notifying the same alert
		// again replaces the earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0; creating the same channel id again adds no second
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.menu_geopromo),
					NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.map_you)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(id.hashCode(), builder.build());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
