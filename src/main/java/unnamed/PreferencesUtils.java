package unnamed;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /** Stores the editor's changes (asynchronously, like {@code Editor.apply()}). */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
