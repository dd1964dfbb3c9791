/*
 * Loads the advertiser's map groups and their places off the UI thread and hands them to
 * MapsActivity. prepare must run on the UI thread before execute: it copies the advertiser id and
 * API key into the fields doInBackground reads, and it empties the activity's group, item,
 * selection and name lists. doInBackground fills only the task's own lists through fetch.
 * onPostExecute copies them into the activity in one step, so a failed load leaves the activity's
 * lists as empty as prepare left them. GeoUpdateTask shares fetch.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone map loader: fetches the advertiser's groups and then each group's positions in the
 * background, and on the UI thread fills the activity's lists and shows every group's markers.
 */
public final class LoadMapTask extends AsyncTask<Void, Void, Boolean> {

	final MapsActivity activity;

	/**
	 * Filled by prepare; if prepare is not called before execute, both stay "" when the requests
	 * are built.
	 */
	private String advertiserId = "";
	private String apiKey = "";
	/**
	 * Built off the UI thread and handed to the activity only in onPostExecute, so the background
	 * thread never touches the activity's lists.
	 */
	private final ArrayList<MapGroup> groups = new ArrayList<MapGroup>();
	private final ArrayList<MapMarker> markers = new ArrayList<MapMarker>();

	public LoadMapTask(MapsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reads on the UI thread what the requests need and empties the activity's lists.
	 */
	public final void prepare() {
		advertiserId = String.valueOf(AppConfig.getInstance(activity).advertiserId);
		apiKey = MapsActivity.getApiKey(activity);
		MapsActivity.getGroups(activity).clear();
		MapsActivity.getItems(activity).clear();
		MapsActivity.getSelectedGroups(activity).clear();
		MapsActivity.getCheckedPositions(activity).clear();
		activity.groupsByName.clear();
	}

	@Override
	protected final Boolean doInBackground(Void... args) {
		try {
			// One request for the group list, then one more request per group inside the loop, so
			// n groups cost n + 1 requests, made one after another.
			JSONArray jGroups = new JSONObject(fetch("https://www.service.example/api/positions/getlistofgroupsbyadv/id/"
					+ advertiserId + "/format/json", apiKey)).getJSONArray("groups");
			for (int i = 0; i < jGroups.length(); i++) {
				JSONObject jGroup = jGroups.getJSONObject(i);
				MapGroup group = new MapGroup();
				group.id = jGroup.getString("id");
				group.title = jGroup.getString("title");
				group.description = jGroup.getString("description");
				group.color = jGroup.getString("color");
				group.advertiserId = jGroup.getString("idAdvertiser");
				groups.add(group);

				JSONArray jMarkers = new JSONObject(fetch("https://www.service.example/api/positions/getpositiondatabyadv/id/"
						+ advertiserId + "/idgroup/" + group.id + "/walerts/false/format/json", apiKey)).getJSONArray("positions");
				for (int j = 0; j < jMarkers.length(); j++) {
					// optDouble yields NaN both when the key is missing and when its value cannot
					// be read as a number, so one test covers both cases.
					JSONObject jMkr = jMarkers.getJSONObject(j);
					// A place whose lat or lon is not a number is left out
					if (Double.isNaN(jMkr.optDouble("lat")) || Double.isNaN(jMkr.optDouble("lon")))
						continue;
					MapMarker mkr = new MapMarker();
					// getString throws JSONException when a field is missing, and that ends the
					// whole load with false, not just this place.
					mkr.id = jMkr.getString("id");
					mkr.title = jMkr.getString("title");
					mkr.lat = jMkr.getString("lat");
					mkr.lon = jMkr.getString("lon");
					mkr.email = jMkr.getString("email");
					mkr.phone = jMkr.getString("phone");
					mkr.web = jMkr.getString("web");
					mkr.description = jMkr.getString("description");
					mkr.imageUrl = "https://www.service.example/" + jMkr.getString("image");
					// The marker takes this group's colour and id
					mkr.groupId = group.id;
					mkr.color = group.color;
					markers.add(mkr);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	protected final void onPostExecute(Boolean loaded) {
		// A failed load shows its toast even when the activity is finishing; a good load for a
		// finishing activity is dropped silently.
		if (!loaded || activity.isFinishing()) {
			if (!loaded)
				Toast.makeText(activity, R.string.no_info_maps, Toast.LENGTH_SHORT).show();
			return;
		}

		// Every group starts selected
		activity.groupNames = new String[groups.size()];
		activity.checkedGroups = new boolean[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			MapGroup group = groups.get(i);
			activity.groupNames[i] = group.title;
			activity.checkedGroups[i] = true;
			activity.groupsByName.put(group.title, group);
			MapsActivity.getCheckedPositions(activity).add(i);
		}
		MapsActivity.getGroups(activity).addAll(groups);
		MapsActivity.getSelectedGroups(activity).addAll(groups);
		MapsActivity.getItems(activity).addAll(markers);

		// Called after the lists and arrays are filled, since it works from the selection just
		// set.
		ConfirmClickListener.showSelectedGroups(activity);

		// The camera, if there is a map, centres on all the places
		if (!markers.isEmpty() && activity.map != null) {
			// Takes the bounds of every place but uses only their centre: places at (10, 20) and
			// (30, 40) centre the camera at (20, 30), and the zoom is then fixed at 5 however far
			// apart the places are.
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (MapMarker marker : markers)
				builder.include(new LatLng(Double.parseDouble(marker.lat), Double.parseDouble(marker.lon)));
			activity.map.moveCamera(CameraUpdateFactory.newLatLng(builder.build().getCenter()));
			activity.map.animateCamera(CameraUpdateFactory.zoomTo(5.0F));
		}
	}

	/**
	 * GET with the API key; the body of a 200 answer, an IOException otherwise. GeoUpdateTask
	 * uses it too.
	 */
	static String fetch(String url, String apiKey) throws IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("X-API-KEY", apiKey);
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
		// The response content is closed before throwing, so the connection is released; the
		// reason phrase becomes the exception message.
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			httpResponse.getEntity().getContent().close();
			throw new IOException(httpResponse.getStatusLine().getReasonPhrase());
		}
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		httpResponse.getEntity().writeTo(ostream);
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return ostream.toString("UTF-8");
	}
}
