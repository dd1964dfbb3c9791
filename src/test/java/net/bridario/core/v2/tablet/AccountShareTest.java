/*
 * Checks sharing of a notification from the tablet detail screen against the local backend. setUp
 * seeds a logged-in user, opens the main activity with a notification extra and expects the detail
 * fragment to be visible. Backend and share replies come back on other threads, so tests poll with
 * waitFor while idling the main looper. waitForToast resets the toast record after each match, so
 * the next wait needs a new toast. ShareApi records reports and posts, AccountApi holds points,
 * and the points dialog is found among the activities started from the application context.
 */
package net.bridario.core.v2.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.facebook.LoginActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.AccountApi;
import stub.Backend;
import stub.ShareApi;
import unnamed.TwitterPostTask;

/** Sharing a notification the tablet shows: on Facebook (reported, points) and on Twitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w1280dp-h800dp-land")
public class AccountShareTest {
    private MainActivityTablet main;
    private Fragment detail;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Marta (user 1 of the backend, 120 points) logged in, looking at notification 1001. */
    @Before
    public void setUp() {
        Backend.reset();
        // Static state outlives a test instance, so it is cleared before opening the activity.
        MainActivityTablet.selectedView = null;
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only the logged-in flag and the device id are set. No external access token is stored at
        // this point.
        prefs.edit().putBoolean("is_user_logged", true).putString("id_device", "1").commit();
        NotificationBase notification = new NotificationBase();
        notification.set_id("1001");
        notification.setTitle("Bienvenido a nuestra app");
        notification.setDescription("Comparte y gana puntos");
        notification.setNew(false);
        // With the notification in the starting intent, the main activity opens its detail at
        // once.
        Intent open = new Intent(app, MainActivityTablet.class).putExtra("com.bridario.puublix2.extra.notification", notification);
        main = Robolectric.buildActivity(MainActivityTablet.class, open).setup().get();
        idle();
        detail = main.getSupportFragmentManager().findFragmentByTag("push_notificaciones_fragment,90008");
        assertTrue(detail.isVisible());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 15000 ms. On each pass the main looper is idled, so results posted from
        // other threads are delivered.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void waitForToast(String text) {
        // Only an exact text match ends the wait.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset means that waiting again for the same text needs a new toast.
        ShadowToast.reset();
    }

    /** The points dialog the app started (from its application context), or null. */
    private static Intent pointsDialog() {
        // Each call consumes one started activity, so any started before the dialog are dropped
        // too. When none are left, the result is null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (SharedDialog.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void facebookShareAfterLoginIsReportedAndEarnsPointsOnce() {
        detail.getView().findViewById(R.id.facebookButton).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The share asks for the login with request code 1.
        assertEquals(1, login.requestCode);
        Activity facebook = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        shadowOf(main).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        idle();
        // The login result stores an access token in the preferences.
        assertEquals("stub-token-100004217", prefs.getString("access_token", ""));

        waitForToast("Publicado correctamente");
        // Starting from 120, the report raises the total to 130, so this share earns 10 points.
        waitFor("report", () -> AccountApi.points("1") == 130);
        Intent[] points = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        waitFor("points dialog", () -> (points[0] = pointsDialog()) != null);
        assertEquals("130", points[0].getStringExtra("Points"));

        // Logged in to Facebook now: shared at once, reported, no more points
        detail.getView().findViewById(R.id.facebookButton).performClick();
        // Every request started for a result is drained, and none of them may be the login.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(LoginActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
        waitForToast("Publicado correctamente");
        waitFor("second report", () -> ShareApi.reports().size() == 2);
        // Both shares give the same report, yet the points stay at 130.
        assertEquals(Collections.nCopies(2, "FB|1001||1"), ShareApi.reports());
        assertEquals(130, AccountApi.points("1"));
    }

    @Test
    public void twitterPostIsReportedAndADuplicateIsRefused() {
        detail.getView().findViewById(R.id.btnTwitter).performClick();
        waitForToast("Publicado correctamente");
        waitFor("report", () -> AccountApi.points("1") == 130);
        // One report for the Twitter post, which earns the same 10 points.
        assertEquals(Arrays.asList("TW|1001||1"), ShareApi.reports());

        detail.getView().findViewById(R.id.btnTwitter).performClick();
        // Posting the same text again is refused, and the timeline still holds one post.
        waitForToast("Ya has publicado este mensaje en tu timeline");
        assertEquals(Arrays.asList("Bienvenido a nuestra app"), ShareApi.timeline());

        // 139 characters or more are not posted
        char[] tooLong = new char[139];
        Arrays.fill(tooLong, 'a');
        // The task is called directly with 139 characters.
        new TwitterPostTask((DetailNotificationActivityTabletFragment) detail).execute(new String(tooLong));
        waitForToast("Se ha producido un error, inténtalo más tarde");
        // The error leaves both the timeline and the reports unchanged.
        assertEquals(1, ShareApi.timeline().size());
        assertEquals(1, ShareApi.reports().size());
    }
}
