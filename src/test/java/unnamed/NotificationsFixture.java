package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.bridario.core.v1.commons.components.ContentSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;

/** Shared steps of the notification tests: a configured app, a content sync, waiting, counting rows. */
public final class NotificationsFixture {

    private NotificationsFixture() {
    }

    /** The app as configured by the backend's config (advertiser 4300). */
    public static Context configure() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.saveConfig(app, Backend.data("config.json"));
        return app;
    }

    /** Starts ContentSyncService with the intent and waits for the sync's result broadcast (broadcasts are cleared first). */
    public static void sync(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Robolectric.buildService(ContentSyncService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> sent("com.bridario.puublix2.action.ACTION_SYNC_RESULT") != null);
    }

    /** The last broadcast sent with that action, or null. */
    public static Intent sent(String action) {
        Intent found = null;
        for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
            if (action.equals(sent.getAction())) found = sent;
        return found;
    }

    /** A sync asked by an activity (the splash's). */
    public static void sync() throws Exception {
        sync(new Intent().putExtra("intent.extra.activity_request", true));
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
