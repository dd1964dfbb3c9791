/*
 * Static helpers for the tests. signIn gets a real key from the stub backend and writes it into
 * freshly cleared default preferences. waitFor polls a condition while running the main looper,
 * and titles and marker read markers from a GoogleMap. The private constructor keeps the class
 * from being instantiated.
 */
package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** What the maps tests share: an API key the backend issued, waiting for tasks, the map's markers. */
public final class MapsTestKit {
    private MapsTestKit() {
    }

    /** Stores in the prefs a key the backend issued to advertiser 4300, as the splash does. */
    public static void signIn(Context context) throws Exception {
        // Posts the advertiser id as a form with a placeholder key header and stores the key field
        // of the JSON reply.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.app-backend.example/api/login/getapikey").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-API-KEY", "YOUR_API_KEY");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("idAdvertiser=4300".getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        String key = new JSONObject(body.toString("UTF-8")).getString("key");
        // clear() removes every other preference first, so call signIn before anything else writes
        // preferences in a test.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().putString("X-API-KEY", key).commit();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 15 s of wall-clock time. A condition that is already true returns at
        // once, and fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The titles of the markers on the map, sorted. */
    public static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        // Sorted so that comparisons do not depend on the order in which markers were added.
        Collections.sort(titles);
        return titles;
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        // The message lists every marker title to show what was there instead.
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }
}
