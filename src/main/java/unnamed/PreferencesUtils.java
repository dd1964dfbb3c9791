package unnamed;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor. The callers use four names for the same job; all go through {@link #apply}.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /** Stores the editor's changes (asynchronously, like {@code Editor.apply()}). */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void save(SharedPreferences.Editor editor) {
        apply(editor);
    }

    public static void savePreferences(SharedPreferences.Editor editor) {
        apply(editor);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        apply(editor);
    }
}
