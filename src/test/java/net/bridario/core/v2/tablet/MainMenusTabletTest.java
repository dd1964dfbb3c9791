/*
 * Robolectric tests of the tablet main activity in a landscape 1280×800 configuration against the
 * stub backend. They cover the side menu built from the stored config, the fragment shown in the
 * landscape frame, the title, the selected row, the register and login texts, and the language
 * chooser. Each test resets the backend and the static selected view, may rewrite the bundled
 * config with saveConfig, and then calls start(), which builds the activity and drains the main
 * looper. Helpers find a menu row by its displayed name and read the current content fragment.
 * Several assertions read static fields of MainActivityTablet and ItemCounter rather than the
 * views.
 */
package net.bridario.core.v2.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.core.v2.tablet.fragments.AlertasTabletFragment;
import net.bridario.core.v2.tablet.fragments.MainTabletFragment;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.ui.PasswordActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.ui.StartSplashTest;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Backend;
import stub.ConfigApi;
import unnamed.AppConfig;
import unnamed.ItemCounter;
import unnamed.LandscapeMenu;
import unnamed.NotificationFilter;

/** The tablet main screen: its menu from the config, and what the rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainMenusTabletTest {
    /**
     * Kept so a test can call recreate(). main must then be read from it again, because the old
     * instance is destroyed.
     */
    private ActivityController<MainActivityTablet> controller;
    private MainActivityTablet main;

    /**
     * The stub backend is started once per class. Its data is restored per test in setUp.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        // selectedView is static, so it outlives the activity and the previous test. Without this
        // reset, a row chosen in one test could satisfy another test's selection assertions.
        MainActivityTablet.selectedView = null;
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows runs what those steps posted to the main looper, such as fragment commits.
        controller = Robolectric.buildActivity(MainActivityTablet.class).setup();
        main = controller.get();
        idle();
    }

    /** The config as the splash stores it, with one setting changed */
    private static void saveConfig(String from, String to) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root. String.replace swaps every occurrence. If `from` is not found, the config is saved
        // as read, and the test then runs with the default setting.
        String json = new String(Files.readAllBytes(new File("src/main/assets/json.json").toPath()),
                StandardCharsets.UTF_8);
        AppConfig.saveConfig(RuntimeEnvironment.getApplication(), json.replace(from, to));
    }

    private static void idle() {
        // Runs every task queued on the main looper up to the current clock time. Without it,
        // clicks that post fragment transactions would not yet show in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup rows() {
        return MainActivityTablet.getLandscapeMenu(main).categoriesLayout;
    }

    /**
     * Matches the name label's text exactly and returns the first match's datosCategoria child,
     * which is the part that takes clicks. A missing name fails the test with that name instead of
     * a NullPointerException.
     */
    private View row(String name) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nombreCategoria)).getText().toString())) {
                return row.findViewById(R.id.datosCategoria);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Fragment shown() {
        // The landscape frame holds the content fragment chosen from the menu. Chat fragments use
        // another container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container_landscape);
    }

    @Test
    public void menuIsBuiltFromTheConfigWithTheFixedRows() {
        start();
        List<String> names = new ArrayList<String>();
        // Only visible rows are collected, so rows the config hides stay out of the list, while
        // the order of the list is checked.
        for (int i = 0; i < rows().getChildCount(); i++) {
            if (rows().getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(((TextView) rows().getChildAt(i).findViewById(R.id.nombreCategoria)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("No leídas", "Noticias", "Eventos", "Galería", "Tarjeta de puntos",
                "Dónde estamos", "Blog", "Web", "Vídeos", "Radio", "Encuesta", "Reservas", "Chat", "Información",
                "Geopromociones", "Tienda", "Contacto", "Mis datos"), names);
        // Sub-rows of "Noticias", closed until the row is opened
        ViewGroup children = (ViewGroup) rows().getChildAt(1).findViewById(R.id.childrenViewGroup);
        // getChildAt(1) uses the raw child index, so it reaches "Noticias" only while the first
        // child is the visible "No leídas" row.
        assertEquals(2, children.getChildCount());
        assertEquals(View.GONE, children.getVisibility());

        assertTrue(shown() instanceof MainTabletFragment);
        assertEquals("Bienvenido", ((TextView) main.findViewById(R.id.titleScreen)).getText().toString());
        assertEquals("main_fragment,90004", ItemCounter.currentFragmentTag);
        // At start the welcome screen is shown, and the contact entry's click view is the one
        // marked selected. That entry also opens the welcome screen (see the fixed-rows test).
        assertEquals(MainActivityTablet.getLandscapeMenu(main).contactEntry.clickView, MainActivityTablet.selectedView);
    }

    @Test
    public void mapRowOpensTheMapAndBackReturnsToTheWelcomeScreen() {
        start();
        View mapRow = row("Dónde estamos");
        mapRow.performClick();
        idle();

        // Looked up by tag instead of by container so the test also checks the tag the row gives
        // its fragment.
        Fragment map = main.getSupportFragmentManager().findFragmentByTag("map_fragment,105");
        assertTrue(map instanceof MapTabletFragment);
        assertTrue(map.isVisible());
        // The map id travels as a String argument, so "1" is compared as text.
        assertEquals("1", map.getArguments().getString("com.bridario.puublix2.extra.map_activity_map_id"));
        assertEquals("Dónde estamos", ((TextView) main.findViewById(R.id.titleScreen)).getText().toString());
        assertEquals(mapRow, MainActivityTablet.selectedView);

        // Back returns to the welcome fragment and moves the selection back to the contact entry,
        // not to whatever row was tapped last.
        main.onBackPressed();
        idle();
        assertTrue(shown() instanceof MainTabletFragment);
        assertEquals(MainActivityTablet.getLandscapeMenu(main).contactEntry.clickView, MainActivityTablet.selectedView);
    }

    @Test
    public void fixedRowsOpenTheirScreensThroughTheMenuListener() {
        start();
        LandscapeMenu menu = MainActivityTablet.getLandscapeMenu(main);
        // The fixed entries are reached through LandscapeMenu fields, not by name. Each click is
        // followed by idle so the fragment swap is committed before it is checked.
        menu.geopromoEntry.clickView.performClick();
        idle();
        assertTrue(shown() instanceof AlertasTabletFragment);
        assertEquals("geopromos_fragment,90002", ItemCounter.currentFragmentTag);

        menu.unreadEntry.clickView.performClick();
        idle();
        assertTrue(shown() instanceof NotificationsListTabletFragment);
        assertEquals(menu.unreadEntry.clickView, MainActivityTablet.selectedView);

        menu.contactEntry.clickView.performClick();
        idle();
        assertTrue(shown() instanceof MainTabletFragment);
        assertEquals("Bienvenido", ((TextView) main.findViewById(R.id.titleScreen)).getText().toString());
    }

    @Test
    public void parentRowOpensItsSubRowsAndListsTheirNotificationsButNotTheProtectedOnes() {
        start();
        View news = row("Noticias");
        // Tapping a parent row both expands its sub-rows and shows a notification list for it.
        news.performClick();
        idle();

        ViewGroup children = (ViewGroup) ((View) news.getParent()).findViewById(R.id.childrenViewGroup);
        assertEquals(View.VISIBLE, children.getVisibility());
        NotificationFilter filter = (NotificationFilter) shown().getArguments()
                .getSerializable("com.bridario.puublix2.extra.notification_filter");
        // The filter's selection arguments hold 101 and 111 but not 112. 112 is the protected
        // "Zona VIP" sub-row, whose id shows up below in the password intent.
        assertEquals(Arrays.asList("101", "111"), Arrays.asList(filter.getSelectionArgs()));

        // "Zona VIP" asks for its password
        children.getChildAt(1).findViewById(R.id.datosCategoria).performClick();
        // Here the protected sub-row starts PasswordActivity instead of opening a list.
        // getIntExtra's default of 0 means a missing extra would fail the check on 112.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(112, next.getIntExtra("com.bridario.puublix2.extra.category_id", 0));
    }

    @Test
    public void recreatedScreenKeepsItsFragmentTitleAndSelectedRow() {
        start();
        row("Encuesta").performClick();
        idle();
        // recreate() destroys the activity and builds a new one, so main is reassigned. Each row
        // lookup afterwards searches the new activity's views.
        controller.recreate();
        main = controller.get();
        idle();

        assertEquals("encuestas_fragment,110", ItemCounter.currentFragmentTag);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("encuestas_fragment,110"));
        assertEquals("Encuesta", ((TextView) main.findViewById(R.id.titleScreen)).getText().toString());
        // Passes only if selectedView points at the rebuilt row, not at the destroyed activity's
        // view. isChildSelected must also be false, because a top-level row was chosen.
        assertEquals(row("Encuesta"), MainActivityTablet.selectedView);
        assertFalse(MainActivityTablet.isChildSelected);
    }

    @Test
    public void registerAndLoginTextsAskForTheChoiceAndALoggedUserForLogout() throws Exception {
        saveConfig("", "");
        start();
        main.findViewById(R.id.textRegistro).performClick();
        // Each getNextStartedActivityForResult call takes the next started intent off the queue.
        // Register uses request code 100 and login uses 200.
        ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreRegisterActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(100, choice.requestCode);
        main.findViewById(R.id.textLogin).performClick();
        assertEquals(200, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // commit() writes synchronously, so refreshLoginState reads the logged-in flag at once.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("is_user_logged", true).commit();
        main.refreshLoginState();
        assertEquals(View.GONE, main.findViewById(R.id.textRegistro).getVisibility());
        main.findViewById(R.id.textLogin).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With a user logged in, login shows a logout dialog. The null shows that no activity was
        // started.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void multiLanguageStartWithoutLanguageListOpensAndGetsItsApiKey() throws Exception {
        // The search text must match the asset's spacing exactly. Otherwise the replace changes
        // nothing and the test runs in single-language mode.
        saveConfig("\"multiLanguage\": false", "\"multiLanguage\": true");
        start();
        assertTrue(shown() instanceof MainTabletFragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The API key arrives in the background, so the test polls. The stub backend resolves the
        // stored key to an advertiser id, and "" is read until a key is stored.
        StartSplashTest.await("api key issued", () -> "4300".equals(ConfigApi.advertiserOf(prefs.getString("X-API-KEY", ""))));
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() throws Exception {
        saveConfig("\"multiLanguage\": false", "\"multiLanguage\": true");
        // A stored language list makes the start show the chooser dialog with one row per entry,
        // each tagged with its lang code.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(
                "language_list", "[{\"id\":\"1\",\"lang\":\"es\",\"name\":\"Español\",\"flag\":\"flags/es.png\"},"
                + "{\"id\":\"3\",\"lang\":\"fr\",\"name\":\"Français\",\"flag\":\"flags/fr.png\"}]").commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup languages = (ViewGroup) dialog.findViewById(R.id.layoutLanguages);
        View french = languages.findViewWithTag("fr");
        assertEquals("Français", ((TextView) french.findViewById(R.id.textLanguage)).getText().toString());

        french.performClick();
        idle();
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBoolean("language_selected", false));
        assertEquals("fr", prefs.getString("app_lang", ""));
        // The relative flag path from the list is stored prefixed with the backend's base URL.
        assertEquals("http://www.app-backend.example/flags/fr.png", prefs.getString("url_icon_flag", ""));
        // The choice is applied to the activity's resources, so strings now come from the French
        // resources.
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Non lues", main.getString(R.string.menu_unread_notifications));
    }
}
