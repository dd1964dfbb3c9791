/*
 * Checks that a push registration made offline is sent on the next online start. The test takes
 * the network away and starts SplashActivity once. It waits for one row in the registrations
 * content provider and checks that an id is stored under "ralnevan" while the push backend has no
 * devices. Then it restores the network and starts SplashActivity again. It waits for the provider
 * to empty and checks that the backend and the app session both hold that same id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.bridario.core.v1.commons.components.AppGlobals;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.SplashActivity;
import net.bridario.core.v2.ui.StartSplashTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Backend;
import stub.PushApi;

/** Push registration: made offline it waits in the SDK's queue, and the next start online sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartRegistrationTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, while resetBackend clears it before each test, so devices
        // recorded by one test do not leak into the next.
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    private static int queued(Context context) {
        // Counts every row under the registrations URI; the test reads this count as the offline
        // queue, so 1 means waiting and 0 means sent.
        Cursor c = context.getContentResolver().query(new ProviderContract(context).registrationsUri(), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            // Closed in finally so the cursor is released even when getCount throws.
            c.close();
        }
    }

    @Test
    public void registrationQueuedOfflineIsSentOnTheNextStartOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later; a null active network makes the app see
        // no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        StartSplashTest.await("registration queued", () -> queued(app) == 1);
        String id = StartSplashTest.prefs().getString("ralnevan", "");
        assertFalse(id.isEmpty());
        // While offline nothing may have reached the push backend, only the local queue.
        assertTrue(PushApi.ralnevanDevices().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Second start of the splash screen, now with the network back.
        StartSplashTest.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        StartSplashTest.await("registration sent", () -> queued(app) == 0);
        // The backend's device is looked up by the id stored while offline, so this proves the
        // queued registration itself was sent, not a fresh one.
        assertEquals(app.getPackageName(), PushApi.ralnevanDevices().get(id).getString("appId"));
        assertEquals(id, AppGlobals.getSession((AppGlobals) app).registrationId);
    }
}
