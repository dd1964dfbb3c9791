/*
 * Robolectric tests for MapsActivity, run against a stub backend that is reset and signed into
 * before each test. open builds the screen with a title and map id and keeps it in the screen
 * field; each test waits until the places have become markers. The tests check the marker titles
 * and hues, the groups label, the zoom, the group filter dialog, and the info window that leads to
 * MapInfoMarkDialog and its dial intent. Other cases cover a place without coordinates, a detached
 * map fragment, and an API key that gets a toast and no markers.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.MapsApi;
import unnamed.MapsTestKit;

/** The phone map: the advertiser's places, the group filter, a place's details. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapsPhoneMapTest {
    private MapsActivity screen;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        MapsTestKit.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * The title and map id travel as extras; the map id "1" picks the stub's map.
     */
    private void open() {
        screen = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("com.bridario.puublix2.extra.map_activity_titulo", "Dónde estamos")
                .putExtra("com.bridario.puublix2.extra.map_activity_map_id", "1")).setup().get();
    }

    private String groupsText() {
        return ((TextView) screen.findViewById(R.id.textGrupos)).getText().toString();
    }

    @Test
    public void mapLoadsEveryGroupsPlacesInTheirColours() {
        open();
        // Places arrive asynchronously, so the test waits for all three markers.
        MapsTestKit.waitFor("the places", () -> screen.map.getMarkers().size() == 3);

        assertEquals("Dónde estamos", ((TextView) screen.findViewById(R.id.titleScreen)).getText().toString());
        assertEquals(Arrays.asList("Restaurante Barceloneta", "Tienda Retiro", "Tienda Sol"), MapsTestKit.titles(screen.map));
        // Each group has its own marker hue: 30 for the restaurant and 240 for the shop.
        assertEquals(30.0F, MapsTestKit.marker(screen.map, "Restaurante Barceloneta").getIcon().hue, 0);
        assertEquals(240.0F, MapsTestKit.marker(screen.map, "Tienda Sol").getIcon().hue, 0);
        assertEquals("Viendo: Tiendas, Restaurantes", groupsText());
        assertEquals(5.0F, screen.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void aPlaceWithoutCoordinatesIsLeftOut() throws Exception {
        // A fourth place with empty latitude and longitude is added; the map still ends with the
        // same three markers.
        MapsApi.position("4300", "13", "1", "Tienda Nueva", "", "", "Pronto.", "915550013", "", "", "positions/nueva.jpg");
        open();
        MapsTestKit.waitFor("the places", () -> screen.map.getMarkers().size() == 3);
        assertEquals(Arrays.asList("Restaurante Barceloneta", "Tienda Retiro", "Tienda Sol"), MapsTestKit.titles(screen.map));
    }

    @Test
    public void aMapThatIsNotReadyLeavesTheScreenUp() {
        // The controller stops at start, so the map fragment can be detached before resume.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).create().start();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        fragments.beginTransaction().detach(fragments.findFragmentById(R.id.map)).commitNow(); // getMap() gives null
        screen = controller.resume().get();
        // The items still load with the map unavailable, which the field's null value confirms.
        MapsTestKit.waitFor("the places", () -> MapsActivity.getItems(screen).size() == 3);
        assertNull(screen.map);
    }

    @Test
    public void groupDialogShowsOnlyTheCheckedGroups() {
        open();
        MapsTestKit.waitFor("the places", () -> screen.map.getMarkers().size() == 3);

        screen.findViewById(R.id.btnSeleccionar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // One entry per group, two in all.
        assertEquals(2, list.getCount());
        // Uncheck "Tiendas"
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the dialog's choice reaches the map before the markers are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the restaurant group's marker is left.
        assertEquals(Arrays.asList("Restaurante Barceloneta"), MapsTestKit.titles(screen.map));
        assertEquals("Viendo: Restaurantes", groupsText());
    }

    @Test
    public void infoWindowOpensThePlaceDetailsWhichCanCallIt() {
        open();
        MapsTestKit.waitFor("the places", () -> screen.map.getMarkers().size() == 3);

        Marker sol = MapsTestKit.marker(screen.map, "Tienda Sol");
        // Clicking the marker shows its info window, and clicking the window opens the details
        // screen.
        screen.map.clickMarker(sol);
        assertTrue(sol.isInfoWindowShown());
        screen.map.clickInfoWindow(sol);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapInfoMarkDialog.class.getName(), details.getComponent().getClassName());
        // Phone and latitude are passed as strings in the extras.
        assertEquals("915550011", details.getStringExtra("telefono"));
        assertEquals("40.4169", details.getStringExtra("latitud"));

        // The details screen is built from the intent the map started.
        MapInfoMarkDialog dialog = Robolectric.buildActivity(MapInfoMarkDialog.class, details).setup().get();
        assertEquals("Tienda Sol", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        dialog.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The button opens the dialer with the number rather than placing a call.
        assertEquals("tel:915550011", call.getDataString());
    }

    @Test
    public void withAKeyTheBackendDidNotIssueTheMapSaysItHasNoInformation() {
        // A key the stub never issued is stored before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("X-API-KEY", "not-issued").commit();
        open();
        // The toast appears after the failed load, so the test waits for it.
        MapsTestKit.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);

        assertEquals("No hay información disponible para este mapa", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.map.getMarkers().size());
    }
}
