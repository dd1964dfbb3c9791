package unnamed;

import android.util.Log;

/**
 * The app's log: messages and caught exceptions under one tag.
 */
public final class AppLogger {

    static final String TAG = "Bridario";

    private AppLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
