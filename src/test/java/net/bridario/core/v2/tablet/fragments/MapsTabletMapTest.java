/*
 * Tests the tablet map category and the geopromos row against the stub backend. setUp resets and
 * signs in, clears the static selected view and starts the main activity. openMap taps the "Dónde
 * estamos" row, finds the map fragment by tag, and waits until it has loaded three places and
 * listed two groups. The tests check marker titles, which depend on zoom because nearby places
 * cluster, group filtering through the group list, the exclusion of a place without coordinates, a
 * marker tap filling the side panel with a picture that loads later, and the alerts stored by the
 * start-up geo update.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;

import java.util.Arrays;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.MapInfoMarkTabletDialogActivity;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stub.Backend;
import stub.MapsApi;
import unnamed.MapsTestKit;

/** Tablet: the map category (groups' markers, group filter, a tapped place) and the geopromos row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapsTabletMapTest {
    private MainActivityTablet main;
    private MapTabletFragment map;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        MapsTestKit.signIn(RuntimeEnvironment.getApplication());
        MainActivityTablet.selectedView = null;
        main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        // Runs the start-up work posted to the main looper, so the menu exists before a test looks
        // for its rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the "Dónde estamos" row and waits for the groups and their places. */
    private void openMap() {
        ViewGroup rows = MainActivityTablet.getLandscapeMenu(main).categoriesLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Dónde estamos".equals(((TextView) row.findViewById(R.id.nombreCategoria)).getText().toString())) {
                // The loop does not stop at the match, so every row with this name is tapped.
                row.findViewById(R.id.datosCategoria).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        map = (MapTabletFragment) main.getSupportFragmentManager().findFragmentByTag("map_fragment,105");
        // getMarkers counts the fragment's loaded places, which can be more than the markers on
        // the map, since clustered places share one marker.
        MapsTestKit.waitFor("the places", () -> MapTabletFragment.getMarkers(map).size() == 3 && groups().getCount() == 2);
    }

    private ListView groups() {
        return (ListView) map.getView().findViewById(R.id.listMapGrupos);
    }

    private void clickGroup(int position) {
        // Builds a fresh item view through the adapter, because the ListView may not have laid out
        // its children. The position also serves as the item id.
        groups().performItemClick(groups().getAdapter().getView(position, null, groups()), position, position);
    }

    private String text(int id) {
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void geopromosRowListsTheAlertsTheStartUpGeoUpdateStored() {
        // The alerts come from a geo update that runs in the background at start-up. Storing
        // version "2" marks it done, so the list below has content.
        MapsTestKit.waitFor("the start-up geo update", () -> "2".equals(PreferenceManager
                .getDefaultSharedPreferences(main).getString("last_version_code_alert", "")));
        MainActivityTablet.getLandscapeMenu(main).geopromoEntry.clickView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment geopromos = main.getSupportFragmentManager().findFragmentByTag("geopromos_fragment,90002");
        ListView list = (ListView) geopromos.getView().findViewById(R.id.listAlerts);
        assertEquals(2, list.getAdapter().getCount());
        // The empty-list message is hidden when the adapter has items.
        assertEquals(View.GONE, geopromos.getView().findViewById(R.id.emptyAlerts).getVisibility());
    }

    @Test
    public void mapShowsTheGroupsMarkersAndFiltersByGroup() {
        openMap();
        // At the first zoom the two Madrid shops make one cluster
        assertEquals(Arrays.asList("2 lugares encontrados", "Restaurante Barceloneta"), MapsTestKit.titles(map.map));
        // The restaurant's marker icon has hue 30. A delta of 0 makes the comparison exact.
        assertEquals(30.0F, MapsTestKit.marker(map.map, "Restaurante Barceloneta").getIcon().hue, 0);

        clickGroup(0); // hide "Tiendas"
        assertEquals(Arrays.asList("Restaurante Barceloneta"), MapsTestKit.titles(map.map));
        assertEquals("Viendo: Restaurantes", text(R.id.textGrupos));

        clickGroup(1); // nothing selected: only the user's own position, unknown here
        assertEquals(0, map.map.getMarkers().size());
        map.map.moveCamera(CameraUpdateFactory.zoomTo(6.0F)); // and stays so when the camera moves
        assertEquals(0, map.map.getMarkers().size());

        // Reselecting only the shops brings back just their cluster, and the caption names that
        // group.
        clickGroup(0);
        assertEquals(Arrays.asList("2 lugares encontrados"), MapsTestKit.titles(map.map));
        assertEquals("Viendo: Tiendas", text(R.id.textGrupos));
    }

    @Test
    public void aPlaceWithoutCoordinatesIsLeftOut() throws Exception {
        // Adds a fourth place with no coordinates. The titles match the plain map test, so the
        // place gets no marker and does not join a cluster.
        MapsApi.position("4300", "13", "1", "Tienda Nueva", "", "", "Pronto.", "915550013", "", "", "positions/nueva.jpg");
        openMap();
        assertEquals(Arrays.asList("2 lugares encontrados", "Restaurante Barceloneta"), MapsTestKit.titles(map.map));
    }

    @Test
    public void zoomingInSplitsTheClusterAndATapShowsThePlaceInTheSidePanel() {
        openMap();
        // At zoom 15 the shop cluster splits, and each of the three places gets its own titled
        // marker.
        map.map.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
        assertEquals(Arrays.asList("Restaurante Barceloneta", "Tienda Retiro", "Tienda Sol"), MapsTestKit.titles(map.map));

        map.map.clickMarker(MapsTestKit.marker(map.map, "Tienda Sol"));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.layMarkInfo).getVisibility());
        assertEquals("Tienda Sol", text(R.id.textNombrePosicion));
        assertEquals("915550011", text(R.id.textPhoneMap));
        ImageView picture = (ImageView) map.getView().findViewById(R.id.ImageMapIcon);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The tap doesn't wait for the picture, which comes in the background
        assertNull(picture.getDrawable());
        // The picture is loaded in the background. The bitmap check shows a decoded image was set,
        // not a placeholder.
        MapsTestKit.waitFor("the picture", () -> picture.getDrawable() != null);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

        picture.performClick();
        // Tapping the picture opens the details activity, which gets the place's email as an
        // extra.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MapInfoMarkTabletDialogActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("sol@tiendas.example", details.getStringExtra("email"));

        // The Retiro shop has no web site and only a group pin for a picture
        map.map.clickMarker(MapsTestKit.marker(map.map, "Tienda Retiro"));
        assertEquals("Tienda Retiro", text(R.id.textNombrePosicion));
        assertEquals(View.GONE, map.getView().findViewById(R.id.textWebMapIcon).getVisibility());
        // With no picture of its own, the Retiro shop's image view is hidden rather than showing
        // the previous place's picture.
        assertEquals(View.GONE, picture.getVisibility());
    }
}
