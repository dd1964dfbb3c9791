/*
 * Robolectric tests for geopromo alerts, run against a stub backend that is reset and signed into
 * before each test. geoUpdate runs GeoUpdateTask on the application and waits until it finishes,
 * so that alerts, their images and their locations are stored by the time the helpers query them
 * through the content resolver. The tests then build the alerts list screen and change an alert on
 * MapsApi before a second update. They also start LocationService and feed it simulated network
 * fixes, each a minute apart on the main looper's clock, then check which alerts were notified.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stub.Backend;
import stub.MapsApi;
import unnamed.AlertImagesSortOrder;
import unnamed.AlertLocationsSortOrder;
import unnamed.AlertsSortOrder;
import unnamed.GeoUpdateTask;
import unnamed.MapsTestKit;

/** Geopromos: a geo update stores the advertiser's alerts, the list shows them, the location service announces them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapsGeopromosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        MapsTestKit.signIn(app);
    }

    /**
     * setContext must come before execute; the task is polled until its status is FINISHED, since
     * it runs off the test thread.
     */
    private void geoUpdate() {
        GeoUpdateTask task = new GeoUpdateTask();
        task.setContext(app);
        task.execute();
        MapsTestKit.waitFor("the geo update", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Reads one column of the alert with that id; it returns null when no row matches, and the
     * cursor is always closed.
     */
    private String alert(String id, String column) {
        Cursor c = app.getContentResolver().query(AlertsSortOrder.CONTENT_URI, new String[] {column}, "_id = ?",
                new String[] {id}, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * Counts the rows in the given table that belong to the alert.
     */
    private int count(android.net.Uri uri, String alertId) {
        Cursor c = app.getContentResolver().query(uri, null, "id_alert = ?", new String[] {alertId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void alertsAreListedAfterAGeoUpdate() {
        geoUpdate();

        AlertasActivity screen = Robolectric.buildActivity(AlertasActivity.class,
                new Intent(app, AlertasActivity.class).putExtra("Categoria", "Geopromociones")).setup().get();
        assertEquals("Geopromociones", ((TextView) screen.findViewById(R.id.titleScreen)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listAlerts);
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textTitle)).getText().toString());
        }
        // Compared as a set, so list order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("2x1 en camisetas", "Menú del día a 10 €")), titles);
        // Each alert with its picture and the place it belongs to
        assertEquals(1, count(AlertImagesSortOrder.CONTENT_URI, "101"));
        assertEquals(1, count(AlertLocationsSortOrder.CONTENT_URI, "101"));
        // The update stores the alert version it received, here "2".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("last_version_code_alert", ""));
    }

    @Test
    public void aChangedAlertReplacesTheStoredOneAndUnchangedOnesAreKept() {
        geoUpdate();
        ContentValues seen = new ContentValues();
        seen.put("is_new", 0);
        // Marks every stored alert as seen, so the second update's effect on is_new can be
        // observed.
        app.getContentResolver().update(AlertsSortOrder.CONTENT_URI, seen, null, null);

        // Changes alert 101 on the stub, and the next update receives the new content.
        MapsApi.putAlert("11", "101", "3x2 en camisetas", "Toda la semana.", "300");
        geoUpdate();

        assertEquals("3x2 en camisetas", alert("101", "title"));
        // The replaced alert counts as new again.
        assertEquals("1", alert("101", "is_new"));
        // After the replacement, alert 101 has no image row but keeps its location.
        assertEquals(0, count(AlertImagesSortOrder.CONTENT_URI, "101"));
        assertEquals(1, count(AlertLocationsSortOrder.CONTENT_URI, "101"));
        // Not sent again, so still seen
        assertEquals("0", alert("102", "is_new"));
        // The stored version moves on to "3".
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("last_version_code_alert", ""));
    }

    @Test
    public void locationServiceAnnouncesAnAlertOnceWhenTheDeviceIsInItsRange() {
        geoUpdate();
        // Permissions and an enabled network provider are set before the service starts, so it has
        // a provider to subscribe to.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // 1 km away from the Tienda Sol: out of its 300 m
        move(locations, 40.4259, -3.7035);
        // A fix outside the range leads to no notification at all.
        assertEquals(0, shadowOf(notifications).size());

        // 100 m away
        move(locations, 40.4178, -3.7035);
        // Notification ids are the hashCode of the alert id; alert 102 is not in range and is not
        // announced.
        assertNotNull(shadowOf(notifications).getNotification("101".hashCode()));
        assertNull(shadowOf(notifications).getNotification("102".hashCode()));
        // Announcing an alert marks it as seen.
        assertEquals("0", alert("101", "is_new"));
        Intent open = shadowOf(shadowOf(notifications).getNotification("101".hashCode()).contentIntent).getSavedIntent();
        assertEquals(AlertasActivity.class.getName(), open.getComponent().getClassName());

        // A second fix inside the range does not announce the same alert again, so there is still
        // only one notification.
        move(locations, 40.4170, -3.7035);
        assertEquals(1, shadowOf(notifications).size());
    }

    /** A new fix a minute later (the service asks for at most one a minute). */
    private static void move(LocationManager locations, double latitude, double longitude) {
        // Advances the looper's clock a minute before each fix so the service's one-per-minute
        // limit lets it through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        // Runs the main looper so the simulated fix is delivered before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
