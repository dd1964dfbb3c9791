/*
 * A stub backend is started once for the class and reset before each test. NotificationsFixture
 * then configures the app and runs a first sync, so every test starts from the same stored
 * notifications. push drives GcmIntentService with a single extra and waits for the service it
 * starts. Each test then runs that service itself and checks the provider rows, the alarms or the
 * broadcasts that follow.
 */
package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.Backend;
import unnamed.ImagesContract;
import unnamed.NotificationsContract;
import unnamed.NotificationsFixture;

/** Push keys of the notifications area, as GcmIntentService hands them on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushTest {
    private Application app;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (Application) NotificationsFixture.configure();
        NotificationsFixture.sync();
    }

    /** Runs GcmIntentService for a push message and returns the service it starts. */
    private Intent push(String key, String value) throws Exception {
        // Builds a GCM receive intent that carries only the one key and value being tested.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value);
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        final Intent[] started = new Intent[1];
        // The lambda writes into a one-element array because it cannot assign a local variable.
        // Polling stops once a started service has been recorded.
        NotificationsFixture.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    @Test
    public void deleteNotificationPushRemovesTheRowAndItsChildren() throws Exception {
        Intent delete = push("deleteNotification", "1001");
        assertEquals(DeleteNotificationService.class.getName(), delete.getComponent().getClassName());
        // The test builds the service from the captured intent itself, since the recorded start
        // does not run it.
        Robolectric.buildService(DeleteNotificationService.class, delete).create().startCommand(0, 1);
        NotificationsFixture.waitUntil(() -> NotificationsFixture.count(NotificationsContract.CONTENT_URI, "_id = ?", "1001") == 0);
        // The notification's image rows are deleted along with it.
        assertEquals(0, NotificationsFixture.count(ImagesContract.CONTENT_URI, "id_notification = ?", "1001"));
        // The remaining notification rows stay in place: four remain after the deletion.
        assertEquals(4, NotificationsFixture.count(NotificationsContract.CONTENT_URI, null));
        NotificationsFixture.waitUntil(() -> NotificationsFixture.sent(
                "com.bridario.puublix2.action.remote_delete_notification") != null);
        // The id travels as a long extra. The default of 0 would fail the comparison if the extra
        // were missing.
        assertEquals(1001, NotificationsFixture.sent("com.bridario.puublix2.action.remote_delete_notification")
                .getLongExtra("com.bridario.puublix2.extra.notification_id", 0));
    }

    @Test
    public void personalPushFetchesTheItemOrRetriesWhileItIsNotPublished() throws Exception {
        Intent sync = push("newPersonalNotification", "1007");
        assertTrue(sync.getBooleanExtra("com.bridario.puublix2.extra.sync_personal_content", false));
        // 1007 is not published yet: the service asks again in an hour, for that item
        long now = System.currentTimeMillis();
        NotificationsFixture.sync(sync);
        assertEquals(0, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "_id = ?", "1007"));
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // Adding 30000 before dividing by 60000 rounds to the nearest minute. For example, a
        // trigger 3600400 ms after now gives (3600400 + 30000) / 60000 = 60.
        assertEquals(60, (retry.triggerAtTime - now + 30000) / 60000);
        // The saved intent is the one the alarm will start, and it must name the same personal
        // item.
        Intent again = shadowOf(retry.operation).getSavedIntent();
        assertEquals("1007", again.getStringExtra("com.bridario.puublix2.extra.id_personal_content"));

        // Publishes one general and one personal item on the stub backend, then runs the retry
        // intent.
        stub.NotificationsApi.publish("4300", 101, "Otra novedad", "General");
        stub.NotificationsApi.publishPersonal("4300", 101, "Tu cupón", "Solo para ti");
        NotificationsFixture.sync(again);
        // The fetched personal item must be stored with is_new set to 1.
        assertEquals(1, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "_id = ? AND is_new = 1", "1007"));
        // Only the personal item came: the general one waits for the next general sync
        assertEquals(0, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "_id = ?", "1006"));
    }
}
