/*
 * Runs the launcher end to end under Robolectric. The splash shows the sync dialog, applies the
 * backend's config and opens the tablet or the phone main screen depending on the screen
 * qualifiers. The backend is started once and reset before each test, so the request log that
 * appChangesCalls counts covers only the current test. Part of the splash's work runs off the main
 * thread while its results arrive on the main looper, so nextStarted and await alternate a real
 * sleep with running the looper. Both helpers are public and static, so other test classes can use
 * them.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.bridario.core.v1.commons.ui.SyncDialog;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Backend;
import stub.ConfigApi;
import stub.PushApi;

/** The launcher: first run on a tablet and on a phone, then a second run. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {
    /**
     * Boolean extra the splash puts on the main-screen intent; every test here expects it to be
     * true, on first and on later runs alike.
     */
    static final String FORCE_SYNC = "com.bridario.puublix2.extra.force_sync";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetBackend() {
        // Clears the backend's recorded state between tests; Robolectric also gives each test a
        // fresh application with empty preferences.
        Backend.reset();
    }

    /** Runs the main looper (and the clock) until the activity starts one of the given class, or fails after ~20 s. */
    public static Intent nextStarted(Activity activity, Class<?> target) throws InterruptedException {
        // 400 rounds of a 50 ms sleep give about 20 s of real time, and the 250 ms looper steps
        // advance the looper clock by 100 s in total.
        for (int i = 0; i < 400; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes each intent from the queue, so intents for other
            // classes, such as SyncDialog, are consumed here; check them before calling this.
            if (next != null && next.getComponent().getClassName().equals(target.getName())) return next;
            Thread.sleep(50);
            // idleFor moves the looper clock forward, so delayed messages fire without waiting
            // that long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " did not start " + target.getSimpleName());
    }

    /** Runs the main looper until the condition holds, or fails after ~10 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give about 10 s. The condition is checked once more afterwards, so
        // success in the last round still passes and a failure reports what.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // Unlike nextStarted, this only runs messages that are already due and never advances
            // the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int appChangesCalls() {
        int n = 0;
        // Reaches the running backend through Backend.start() and counts every logged request that
        // names the app-changes endpoint for advertiser 4300.
        for (String line : Backend.start().log) if (line.contains("/api/appchanges/adv/4300/vson/")) n++;
        return n;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void firstRunOnTabletAppliesBackendConfigAndOpensTabletMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The sync dialog is the first activity started, and it is checked before nextStarted,
        // which would otherwise consume its intent.
        assertEquals(SyncDialog.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Intent main = nextStarted(splash, MainActivityTablet.class);
        assertTrue(main.getBooleanExtra(FORCE_SYNC, false));
        assertTrue(splash.isFinishing());
        // Six more seconds of looper time with no further intent prove the splash opens the main
        // screen only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull("main screen opened once", shadowOf(splash).getNextStartedActivity());
        assertEquals(1, appChangesCalls());

        SharedPreferences prefs = prefs();
        // These values come from the backend's config, not from the bundled asset, which
        // SharedConfigTest shows holds #1565C0 and version 1.
        assertEquals("#2E7D32", prefs.getString("colorMain", ""));
        assertEquals("2", prefs.getString("version", ""));
        // The brand images are fetched off the main thread
        await("logo saved", () -> !prefs.getString("logo_aux", "").isEmpty());
        // The languages the app has strings for
        assertTrue(prefs.getString("language_list", "").contains("\"lang\":\"fr\""));
        // language_list holds JSON text, so membership is checked by substring.
        assertFalse(prefs.getString("language_list", "").contains("\"lang\":\"en\""));
        assertFalse(prefs.getBoolean("is_first_app_run", true));
        // ConfigApi maps the stored key back to the advertiser it was issued for, so the wait ends
        // only when the backend's key for 4300 is in place.
        await("api key issued", () -> "4300".equals(ConfigApi.advertiserOf(prefs.getString("X-API-KEY", ""))));
        await("GCM id given to the backend", () -> !prefs.getString("pref_registration_id", "").isEmpty());
        // The stored registration id must be the first one the push stub recorded for advertiser
        // 4300.
        assertEquals(PushApi.gcmRegistrations("4300").get(0), prefs.getString("pref_registration_id", ""));
        await("first install reported", () -> prefs.getBoolean("is_first_install_analytics", false));
    }

    @Test
    public void syncDialogLightsOneDotAfterAnother() {
        SyncDialog dialog = Robolectric.buildActivity(SyncDialog.class).setup().get();
        // With four dots, step s must light only dot s % 4 at full alpha; step 4 wraps back to
        // dot1, and each step is 400 ms of looper time.
        int[] ids = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
        for (int step = 0; step < 5; step++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(i == step % 4, dialog.findViewById(ids[i]).getAlpha() == 1f);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void firstRunOnPhoneOpensPhoneMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash, MainActivity.class);
        assertTrue(main.getBooleanExtra(FORCE_SYNC, false));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void secondRunRestoresBackgroundAndLogos() throws Exception {
        // A first run fills the preferences; the second splash below reads the saved background
        // and logo from them.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        await("background and logo saved", () -> !prefs().getString("bgBase64", "").isEmpty()
                && !prefs().getString("logo_aux", "").isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both images are decoded from the saved preferences while the activity is created, before
        // any network call finishes.
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.background)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.logo_bridario)).getDrawable()).getBitmap());
        ImageView brand = (ImageView) splash.findViewById(R.id.logo_empresa);
        assertEquals(View.VISIBLE, brand.getVisibility());
        assertNotNull(((BitmapDrawable) brand.getDrawable()).getBitmap());

        Intent main = nextStarted(splash, MainActivity.class);
        assertTrue(main.getBooleanExtra(FORCE_SYNC, false));
        // One app-changes request per launch: the first run made one and this run another.
        assertEquals(2, appChangesCalls());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void withoutTheBackendsConfigTheSplashStillOpensTheMainScreen() throws Exception {
        // Preferences persist across the three launches within this test, so the later runs still
        // have the first run's config.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        // An advertiser the backend does not know: it answers 404
        prefs().edit().putString("id", "9999").commit();
        // Even with a 404 from the backend, the splash must still reach the main screen.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        // No network at all
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the splash still opens the main screen.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }
}
