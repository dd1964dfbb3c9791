/*
 * One Robolectric test follows an appUpdate push from the GCM broadcast to the update screen. The
 * broadcast starts GcmIntentService under a wake lock. The service opens UpdateDialog and releases
 * the lock, and the dialog stores the backend's config in default preferences before it finishes.
 * The config read from the json.json asset sets version "1" first, so a change to "2" shows that
 * the update was applied.
 */
package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.time.Duration;

import net.bridario.core.v2.ui.UpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import stub.Backend;
import unnamed.AppConfig;

/** A pushed appUpdate, delivered as Android delivers a GCM message, opens the update screen, which updates the config. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartPushTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void appUpdatePushOpensUpdateScreenThatAppliesTheBackendConfig() throws Exception {
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("json.json")) {
            AppConfig.saveConfig(app, new String(in.readAllBytes(), "UTF-8"));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1", prefs.getString("version", ""));

        // The category is the app's package name, which is how GCM addresses its messages, so the
        // app's own receiver gets the broadcast.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("appUpdate", "1"));
        // Idling the main looper delivers the broadcast, and its receiver starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), message.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // handleIntent runs the service's work on this thread, so the lock and the started
        // activity can be checked right after.
        Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
        assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), update.getComponent().getClassName());

        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, update).setup().get();
        // Advances the looper clock by three seconds so delayed work the dialog posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Runs up to 200 rounds of 50 ms, about ten seconds of real time, idling the looper each
        // round so results posted back from the config fetch reach the dialog.
        for (int i = 0; i < 200 && !dialog.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isFinishing());
        assertEquals("2", prefs.getString("version", ""));
        assertEquals("#2E7D32", prefs.getString("colorMain", ""));
    }
}
