/*
 * Runs off the main thread in two phases. First it walks every position's alerts, keeps those
 * newer than the stored version grouped by alert id, and collects each position's lat/lon under
 * its alert. Then it deletes and reinserts each kept alert, adds its images, videos and locations,
 * and saves the highest version seen. The result is the number of alerts written, or 0 after a
 * network or JSON failure, and onPostExecute only logs it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.bridario.core.v2.tablet.MainActivityTablet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geo update: downloads the advertiser's positions with their alerts (geopromos) and stores in
 * AlertProvider every alert whose version is newer than the pref last_version_code_alert, as a new
 * alert placed at each position it belongs to. The pref then takes the highest version stored.
 * Run by MainActivityTablet at start and by the "geoUpdate" push.
 */
public final class GeoUpdateTask extends AsyncTask<String, Void, Integer> {

	/**
	 * This must be set through setActivity or setContext before execute. doInBackground reads the
	 * preferences and the content resolver from it.
	 */
	private Context context;

	public GeoUpdateTask() {}

	public final void setActivity(MainActivityTablet activity) {
		// Only the application context is kept, so the task holds no reference to the activity.
		this.context = activity.getApplicationContext();
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected final Integer doInBackground(String... args) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int lastVersion;
		try {
			// A stored value that isn't an integer is treated as 0, which makes every alert count
			// as new.
			lastVersion = Integer.parseInt(prefs.getString("last_version_code_alert", "0"));
		} catch (NumberFormatException e) {
			lastVersion = 0;
		}

		// Alert id -> alert, and the positions where each one applies
		Map<String, JSONObject> alerts = new LinkedHashMap<String, JSONObject>();
		Map<String, JSONArray> locations = new LinkedHashMap<String, JSONArray>();
		try {
			// The advertiser's positions, each with its alerts
			String body = LoadMapTask.fetch("https://www.service.example/api/positions/getpositiondatabyadv/id/"
					+ AppConfig.getInstance(context).advertiserId + "/walerts/true/format/json",
					prefs.getString("X-API-KEY", ""));
			JSONArray positions = new JSONObject(body).getJSONArray("positions");
			for (int i = 0; i < positions.length(); i++) {
				JSONObject position = positions.getJSONObject(i);
				JSONArray positionAlerts = position.optJSONArray("alerts");
				for (int j = 0; positionAlerts != null && j < positionAlerts.length(); j++) {
					JSONObject alert = positionAlerts.getJSONObject(j);
					// Skipped alerts never reach the maps, so an alert at or below the stored
					// version keeps its stored rows untouched.
					if (alert.getInt("version") <= lastVersion)
						continue;
					String id = alert.getString("id");
					// An alert listed under several positions is stored once. For example, alert
					// a1 under positions P1 and P2 keeps the first JSON seen and gets two
					// coordinate pairs.
					if (!alerts.containsKey(id)) {
						alerts.put(id, alert);
						locations.put(id, new JSONArray());
					}
					locations.get(id).put(new JSONArray().put(position.getString("lat")).put(position.getString("lon")));
				}
			}

			ContentResolver resolver = context.getContentResolver();
			// One timestamp, formatted with US-locale digits, is shared by all alerts inserted in
			// this run.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			int maxVersion = lastVersion;
			for (Map.Entry<String, JSONObject> entry : alerts.entrySet()) {
				String id = entry.getKey();
				JSONObject alert = entry.getValue();
				// A modified alert replaces the stored one; the provider's triggers drop its children
				resolver.delete(AlertsSortOrder.CONTENT_URI, "_id = ?", new String[] { id });

				ContentValues values = new ContentValues();
				values.put("_id", id);
				values.put("version", alert.getInt("version"));
				values.put("title", alert.getString("title"));
				values.put("description", alert.getString("description"));
				values.put("range", alert.getString("range"));
				values.put("insert_date_db", now);
				values.put("is_new", 1);
				resolver.insert(AlertsSortOrder.CONTENT_URI, values);

				JSONArray images = alert.optJSONArray("images");
				for (int k = 0; images != null && k < images.length(); k++) {
					ContentValues image = new ContentValues();
					image.put("id_alert", id);
					image.put("image_url", images.getString(k));
					resolver.insert(AlertImagesSortOrder.CONTENT_URI, image);
				}
				JSONArray videos = alert.optJSONArray("videos");
				for (int k = 0; videos != null && k < videos.length(); k++) {
					ContentValues video = new ContentValues();
					video.put("id_alert", id);
					video.put("url_video", videos.getString(k));
					resolver.insert(AlertVideosSortOrder.CONTENT_URI, video);
				}
				JSONArray places = locations.get(id);
				// This is never null, because every id in alerts got an array when it was first
				// seen.
				for (int k = 0; k < places.length(); k++) {
					ContentValues location = new ContentValues();
					location.put("id_alert", id);
					location.put("latitude", places.getJSONArray(k).getString(0));
					location.put("longitude", places.getJSONArray(k).getString(1));
					resolver.insert(AlertLocationsSortOrder.CONTENT_URI, location);
				}
				maxVersion = Math.max(maxVersion, alert.getInt("version"));
			}

			// The version is saved only after every alert was written. An earlier failure returns
			// 0 and leaves the pref as it was, so the same alerts are fetched again on the next
			// run.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("last_version_code_alert", String.valueOf(maxVersion));
			PreferencesUtils.apply(editor);
		} catch (IOException e) {
			AppLogger.log(e);
			return 0;
		} catch (JSONException e) {
			AppLogger.log(e);
			return 0;
		}
		return alerts.size();
	}

	@Override
	protected final void onPostExecute(Integer stored) {
		AppLogger.log("Geopromociones nuevas o modificadas: " + stored);
	}
}
