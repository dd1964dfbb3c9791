package unnamed;

import android.util.Log;

/**
 * Debug trace of the push SDK's provider. Provider builds its message and then calls {@link #trace()} without it, so
 * this form only records that a provider operation ran.
 */
public final class DebugLog {

    static final String TAG = "ralnevan";

    private DebugLog() {
    }

    public static void trace() {
        Log.d(TAG, "provider operation");
    }
}
