package unnamed;

import android.content.Context;

/**
 * Another name for the app's configuration ({@link AppConfig2}).
 */
public final class BuildData {

    private BuildData() {
    }

    public static AppConfig getAppConfig(Context context) {
        return AppConfig2.getInstance(context);
    }

    public static boolean hasStructuredResume(Context context) {
        return AppConfig2.hasStructuredResume(context);
    }

    /** Screen that shows a notification's detail. */
    public static Class<?> getDetailActivityClass(Context context) {
        return AppConfig2.defaultActivity(context);
    }
}
