/*
 * Robolectric tests run the notification sync against a stub backend that is started once per
 * class and reset before each test, with the app configured by the fixture. A sync runs either
 * through the service intent the sync dialog starts or directly through the fixture. Each test
 * then reads the result back: row counts from the content providers, the version code in default
 * preferences, the broadcasts sent and the notifications the shadow NotificationManager holds. The
 * first test's second sync depends on the version code its first sync stored.
 */
package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.ui.SyncDialog;
import net.bridario.core.v2.ui.DetailNotificationActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;
import unnamed.AppConfig;
import unnamed.ImagesContract;
import unnamed.LocationsContract;
import unnamed.NotificationsContract;
import unnamed.NotificationsFixture;
import unnamed.VideosContract;

/** The content sync stores the advertiser's notifications and announces them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSyncTest {
    /**
     * Set by setUp from the fixture's configuration; this application's shadow records the
     * services it starts, and it holds the default preferences.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        // Reset runs before the fixture configures the app, so each test starts from the same
        // backend state whatever an earlier test published.
        Backend.reset();
        app = (Application) NotificationsFixture.configure();
    }

    @Test
    public void syncStoresNotificationsWithTheirChildrenAndPostsThem() throws Exception {
        // The first run's sync dialog asks for the sync and closes on its result
        SyncDialog dialog = Robolectric.buildActivity(SyncDialog.class).setup().get();
        // A one-element array lets the lambda below hand the intent out, because a lambda cannot
        // assign a local variable.
        Intent[] asked = new Intent[1];
        // getNextStartedService removes the intent it returns, so the intent is kept here rather
        // than fetched again for the sync.
        NotificationsFixture.waitUntil(() -> (asked[0] = shadowOf(app).getNextStartedService()) != null);
        NotificationsFixture.sync(asked[0]);
        // The result reaches the dialog's receiver through the main looper, maybe after the wait has seen it sent
        NotificationsFixture.waitUntil(dialog::isFinishing);

        assertEquals(5, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "is_new = 1"));
        // Children are tied to their notification through id_notification: 1001 has two images,
        // 1002 one location and 1005 one video.
        assertEquals(2, NotificationsFixture.count(ImagesContract.CONTENT_URI, "id_notification = ?", "1001"));
        assertEquals(1, NotificationsFixture.count(LocationsContract.CONTENT_URI, "id_notification = ?", "1002"));
        assertEquals(1, NotificationsFixture.count(VideosContract.CONTENT_URI, "id_notification = ?", "1005"));
        // The second sync sends this stored version code, so its request path ends with version/5.
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("last_version_code", ""));

        assertNotNull(NotificationsFixture.sent("com.bridario.puublix2.action.remote_add_notification"));
        // The extra defaults to false, so a result broadcast without it fails the test.
        assertTrue(NotificationsFixture.sent("com.bridario.puublix2.action.ACTION_SYNC_RESULT")
                .getBooleanExtra("com.bridario.puublix2.extra.sync_result", false));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification welcome = shadowOf(manager).getNotification(1001);
        assertNotNull(welcome);
        // getSavedIntent returns the intent inside the notification's PendingIntent, which is what
        // a tap would open.
        Intent open = shadowOf(welcome.contentIntent).getSavedIntent();
        assertEquals(DetailNotificationActivity.class.getName(), open.getComponent().getClassName());
        Intent gallery = shadowOf(shadowOf(manager).getNotification(1003).contentIntent).getSavedIntent();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getStringArrayListExtra("com.bridario.puublix2.extra.images_paths").size());

        // A second sync asks only for what is newer: nothing is added
        Backend.start().log.clear();
        NotificationsFixture.sync();
        assertTrue(Backend.start().log.contains("GET www.backend.example/api/notifications/adv/4300/version/5"));
        assertEquals(5, NotificationsFixture.count(NotificationsContract.CONTENT_URI, null));
    }

    @Test
    public void syncDialogAsksForOneSyncThoughItIsLeftAndResumed() throws Exception {
        // Pausing and resuming the dialog must not make it start the sync service a second time.
        Robolectric.buildActivity(SyncDialog.class).setup().pause().resume();
        NotificationsFixture.waitUntil(() -> shadowOf(app).getNextStartedService() != null);
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newNotificationsOfTheDefaultCategoryPostNothing() throws Exception {
        // The category changes only by rewriting the config text, so this has an effect only while
        // config.json holds exactly that spacing; after the change 1001 posts nothing while 1002
        // still does.
        AppConfig.saveConfig(app, Backend.data("config.json").replace("\"defaultCategory\": 0", "\"defaultCategory\": 101"));
        NotificationsFixture.sync();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(1001));
        assertNotNull(shadowOf(manager).getNotification(1002));
    }

    @Test
    public void silentNotificationIsPostedWithItsIcon() throws Exception {
        // Publishing adds a sixth notification, which the test looks up as 1006, with its silent
        // field set to "1".
        stub.NotificationsApi.publish("4300", 101, "Aviso", "Sin sonido").put("silent", "1");
        NotificationsFixture.sync();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1006).getSmallIcon());
    }
}
