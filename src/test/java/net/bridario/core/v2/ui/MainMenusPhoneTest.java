/*
 * Robolectric tests for MainActivity under each menu template, on a screen fixed at 360×640 dp.
 * start copies the bundled JSON config with its templateId swapped and stores it in default
 * preferences, then builds the activity so it reads that config. Notification rows go in through
 * the content resolver before start, so the counts and lists see them. Each test clicks an item, a
 * category row or a button and checks the intent that was started, or, for the sliding menu, the
 * drawer's state and child positions after the looper runs.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.bridario.core.v1.commons.customcontrols.MultiDirectionSlidingDrawer;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stub.Backend;
import unnamed.NotificationFilter;
import unnamed.NotificationsContract;

/** The phone main screen: the menu of the config's template and what its items and rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainMenusPhoneTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * The replacement matches only the exact text "templateId": 1, so start(3) yields
     * "templateId": 3,. If the asset's spacing differed, nothing would be replaced and every test
     * would silently run template 1.
     */
    private MainActivity start(int templateId) throws Exception {
        String json = new String(Files.readAllBytes(new File("src/main/assets/json.json").toPath()),
                StandardCharsets.UTF_8).replace("\"templateId\": 1,", "\"templateId\": " + templateId + ",");
        // commit() writes at once, so the activity built on the next line reads the new config.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fullNewJsonConfig", json).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * isNew is stored as 1 or 0 in is_new; createdAt orders the rows, so a larger value is newer.
     */
    private void addNotification(String id, int category, boolean isNew, long createdAt) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("id_category", category);
        values.put("title", "Aviso " + id);
        values.put("created_at", createdAt);
        values.put("is_new", isNew ? 1 : 0);
        context.getContentResolver().insert(NotificationsContract.CONTENT_URI, values);
    }

    /**
     * Finds a category row by its visible name and returns its inner data view, which is what the
     * test clicks. A missing name fails with an AssertionError that names the row, instead of
     * returning null.
     */
    private static View row(MainActivity main, String name) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.layoutCategorias);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nombreCategoria)).getText().toString())) {
                return row.findViewById(R.id.datosCategoria);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainTemplateShowsUnreadCountCategoriesAndOpensTheirScreens() throws Exception {
        addNotification("n1", 101, true, 1);
        addNotification("n2", 102, true, 2);
        addNotification("n3", 103, false, 3);
        MainActivity main = start(1);

        // n1 and n2 are new and n3 is read, so the unread count is 2.
        assertEquals("No leídas (2)", ((TextView) main.findViewById(R.id.itemNotifications)).getText().toString());
        // The config's 13 visible categories, less the survey: it has a tablet screen only
        assertEquals(12, ((ViewGroup) main.findViewById(R.id.layoutCategorias)).getChildCount());

        main.findViewById(R.id.itemNotifications).performClick();
        Intent list = next(main);
        assertEquals(NotificationsListActivity.class.getName(), list.getComponent().getClassName());
        NotificationFilter filter = (NotificationFilter) list.getSerializableExtra(
                "com.bridario.puublix2.extra.notification_filter");
        // The filter covers all three categories, read ones included.
        assertTrue(Arrays.asList(filter.getSelectionArgs()).containsAll(Arrays.asList("101", "102", "103")));

        row(main, "Dónde estamos").performClick();
        Intent map = next(main);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("com.bridario.puublix2.extra.map_activity_map_id"));
    }

    @Test
    public void altTemplateUserItemAsksANewUserToRegisterAndOpensTheProfileOfALoggedOne() throws Exception {
        MainActivity main = start(2);
        main.findViewById(R.id.itemUser).performClick();
        // A user who is not registered is sent to pre-registration, and the main screen finishes.
        assertEquals(PreRegisterActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_user_registered", true).putBoolean("is_user_logged", true).commit();
        // A fresh activity is built after the flags are committed, and it goes to the profile
        // without finishing.
        main = start(2);
        main.findViewById(R.id.itemUser).performClick();
        assertEquals(PerfilActivity.class.getName(), next(main).getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabletTemplateContactButtonOpensTheContact() throws Exception {
        MainActivity main = start(4);
        Button contact = (Button) main.findViewById(R.id.btnContact);
        assertEquals("Contacto", contact.getText().toString());
        contact.performClick();
        // The contact screen is chosen by the "Categoria" extra, which is given the button's
        // label.
        assertEquals("Contacto", next(main).getStringExtra("Categoria"));
    }

    @Test
    public void phoneTemplateSlidesItsMenuInAndOut() throws Exception {
        MainActivity main = start(5);
        MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) main.findViewById(R.id.slidingMenu);
        View items = drawer.getChildAt(1);

        main.findViewById(R.id.btnMenu).performClick();
        // Advancing the main looper by a second lets the drawer's open animation run its course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer is laid out at the qualifier's screen size so that its children's left edges
        // are computed before they are read.
        drawer.layout(0, 0, 360, 640);
        assertTrue(MultiDirectionSlidingDrawer.isOpened(drawer));
        // Opened means the items panel starts at x = 0.
        assertEquals(0, items.getLeft());

        main.findViewById(R.id.itemProfile).performClick();
        assertEquals(PerfilActivity.class.getName(), next(main).getComponent().getClassName());

        // Child 0 of the drawer is clicked to close it.
        drawer.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.layout(0, 0, 360, 640);
        assertFalse(MultiDirectionSlidingDrawer.isOpened(drawer));
        // Closed means the panel is shifted left by its own width, for example -300 if it is 300
        // px wide.
        assertEquals(-items.getWidth(), items.getLeft());
    }

    @Test
    public void compactTemplateRefreshShowsTheNewestNotificationsAndItsLinksOpenTheirUrls() throws Exception {
        addNotification("n1", 101, true, 1);
        MainActivity main = start(3);
        ViewGroup content = (ViewGroup) main.findViewById(R.id.contentList);
        // Only the notification that existed when the activity started is shown.
        assertEquals(1, content.getChildCount());

        addNotification("n2", 102, true, 2);
        main.findViewById(R.id.btnRefresh).performClick();
        // Refresh picks up n2; it comes first because its createdAt of 2 is newer than n1's 1.
        assertEquals(2, content.getChildCount());
        assertEquals("Aviso n2", ((TextView) content.getChildAt(0)).getText().toString());

        main.findViewById(R.id.btnLink3).performClick();
        assertEquals("http://www.app-backend.example/links/twitter", next(main).getDataString());
        main.findViewById(R.id.btnLink4).performClick();
        assertEquals("http://www.app-backend.example/links/youtube", next(main).getDataString());
    }
}
