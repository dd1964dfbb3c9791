package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.Toast;

import net.bridario.uctl8479id4300.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's configuration (one instance, reached as getInstance/getConfig/getAppConfig/getTheme/getStyle/getSettings
 * and BuildData.getAppConfig) and the helpers that style screens from it.
 * The config is the JSON kept in pref "fullNewJsonConfig" (the asset json.json until one was stored).
 */
public class AppConfig2 extends AppConfig {

    static final String ASSET_CONFIG = "json.json";
    /** Smallest screen width (dp) of a tablet. */
    static final int TABLET_MIN_WIDTH_DP = 600;
    static final float BUTTON_CORNER_DP = 4f;
    static final float BUTTON_STROKE_DP = 2f;
    /** Phone screens that open a notification (the tablet opens it in MainActivityTablet). */
    static final String TABLET_MAIN = "net.bridario.core.v2.tablet.MainActivityTablet";
    static final String PHONE_DETAIL = "net.bridario.core.v2.ui.DetailNotificationActivity";
    static final String PHONE_LOYALTY_DETAIL = "net.bridario.core.v2.ui.DetailFidelizacionNotificationActivity";

    private static AppConfig2 instance;
    private static String assetJson;

    /** Language chooser on ("multiLanguage"). */
    final boolean multiLanguage;
    /** Menu rows react to clicks (true) or touches ("clickListener"). */
    final boolean clickListener;
    /** Notification lists open a structured resume ("structuredResume"). */
    final boolean structuredResume;

    AppConfig2(String json) {
        super(json);
        JSONObject config = parse(json).optJSONObject("config");
        if (config == null) {
            config = new JSONObject();
        }
        multiLanguage = config.optBoolean("multiLanguage", false);
        clickListener = config.optBoolean("clickListener", true);
        structuredResume = config.optBoolean("structuredResume", false);
    }

    // ---- the one config under its names

    public static synchronized AppConfig2 getInstance(Context context) {
        String json = prefs(context).getString("fullNewJsonConfig", "");
        if (json.length() == 0) {
            json = assetConfig(context);
        }
        if (instance == null || !json.equals(instance.source)) {
            instance = new AppConfig2(json);
        }
        return instance;
    }

    public static AppConfig2 getConfig(Context context) {
        return getInstance(context);
    }

    public static AppConfig getAppConfig(Context context) {
        return getInstance(context);
    }

    public static AppConfig2 getTheme(Context context) {
        return getInstance(context);
    }

    public static AppConfig2 getStyle(Context context) {
        return getInstance(context);
    }

    public static AppConfig2 getSettings(Context context) {
        return getInstance(context);
    }

    // ---- storing a config

    /** Stores the app's first config (the asset json.json). */
    public static void applyJsonConfig(Context context, String json) {
        storeConfig(context, json);
    }

    /** Stores the config the backend answered (appchanges). */
    public static void saveConfig(Context context, String json) {
        storeConfig(context, json);
    }

    /** Makes the stored config the one in use. */
    public static void applyConfig(Context context) {
        getInstance(context);
    }

    /**
     * Keeps the JSON in pref "fullNewJsonConfig" and its start-up values in the prefs the splash reads; marks the app
     * configured. Text that is not a JSON object is not stored.
     */
    static void storeConfig(Context context, String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (Exception e) {
            AppLogger.log(e);
            return;
        }
        JSONObject config = root.optJSONObject("config");
        if (config == null) {
            config = new JSONObject();
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString("fullNewJsonConfig", json);
        editor.putString("id", config.optString("idAdvertiser", ""));
        editor.putString("version", config.optString("version", "1"));
        editor.putString("colorMain", config.optString("colorMain", "#333333"));
        editor.putBoolean("has_parent", config.optBoolean("hasParent", false));
        editor.putString("bundle", config.optString("bundle", ""));
        editor.putString("versionBg", config.optString("bgVersion", "1"));
        editor.putString("logoVersion", config.optString("logoVersion", "1"));
        editor.putString("logoB", config.optString("logoB", ""));
        editor.putString("need_register", config.optString("needRegister", "0"));
        editor.putString("show_notifications_category", config.optString("showNotificationsCategory", "1"));
        editor.putBoolean("is_app_configured", true);
        editor.commit();
    }

    /** Puts the string {@code key} of {@code json} (or {@code fallback} when absent) into the editor and returns it. */
    public static String putJsonString(SharedPreferences.Editor editor, JSONObject json, String key, String fallback)
            throws JSONException {
        String result = json.has(key) ? json.getString(key) : fallback;
        editor.putString(key, result);
        return result;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static synchronized String assetConfig(Context context) {
        if (assetJson == null) {
            try {
                InputStream in = context.getAssets().open(ASSET_CONFIG);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    assetJson = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                AppLogger.log(e);
                return "{}";
            }
        }
        return assetJson;
    }

    // ---- device and config flags

    /** True on a screen whose smallest width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** Tablets turn with the device; phones stay in portrait. */
    public static boolean isRotationAllowed(Context context) {
        return isTablet(context);
    }

    public static boolean isMultiLanguage(Context context) {
        return getInstance(context).multiLanguage;
    }

    public static boolean usesClickListener(Context context) {
        return getInstance(context).clickListener;
    }

    public static boolean hasStructuredResume(Context context) {
        return getInstance(context).structuredResume;
    }

    // ---- screens

    /**
     * Screen that opens a notification from the status bar or a list. The screens are looked up by name: they are
     * built apart from the config.
     */
    public static Class<?> defaultActivity(Context context) {
        return screen(isTablet(context) ? TABLET_MAIN : PHONE_DETAIL);
    }

    /** Screen that opens a loyalty notification. */
    public static Class<?> loyaltyActivity(Context context) {
        return screen(isTablet(context) ? TABLET_MAIN : PHONE_LOYALTY_DETAIL);
    }

    private static Class<?> screen(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("screen missing: " + name, e);
        }
    }

    /** RSS layout of the config's template: activity_rss_m{templateId}, else activity_rss_m1. */
    public static int getRssLayoutId(Context context) {
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier("activity_rss_m" + getInstance(context).templateId,
                "layout", pkg);
        return id != 0 ? id : context.getResources().getIdentifier("activity_rss_m1", "layout", pkg);
    }

    /** Starts a screen with the app's opening transition. */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    // ---- menu helpers

    /** Number of sub-categories of a menu row. */
    public static int countSubItems(DataResource<CategoryInfo> category) {
        return category.children.size();
    }

    /** "(?,?,...)" with {@code count} placeholders, for an SQL IN clause. */
    public static String makePlaceholders(int count) {
        StringBuilder result = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            result.append(i == 0 ? "?" : ",?");
        }
        return result.append(")").toString();
    }

    public static String buildPlaceholders(int count) {
        return makePlaceholders(count);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ---- drawables

    /** Button background: {@code normal} at rest, {@code pressed} when pressed or focused. */
    public static StateListDrawable makeStateListDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {android.R.attr.state_focused}, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
        return makeStateListDrawable(normal, pressed);
    }

    public static StateListDrawable createStateSelector(Drawable normal, Drawable pressed) {
        return makeStateListDrawable(normal, pressed);
    }

    /** Rounded button filled with {@code fillColor} and a {@code strokeDp} wide border of {@code strokeColor}. */
    public static Drawable createButtonShape(Context context, String fillColor, String strokeColor, float strokeDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(fillColor));
        shape.setStroke(Math.round(dpToPx(context, strokeDp)), Color.parseColor(strokeColor));
        shape.setCornerRadius(dpToPx(context, BUTTON_CORNER_DP));
        return shape;
    }

    public static Drawable createBorderDrawable(Context context, String fillColor, String strokeColor, float strokeDp) {
        return createButtonShape(context, fillColor, strokeColor, strokeDp);
    }

    public static Drawable makeButtonDrawable(Context context, String fillColor, String strokeColor) {
        return createButtonShape(context, fillColor, strokeColor, BUTTON_STROKE_DP);
    }

    // ---- typefaces

    public static Typeface getRegularTypeface(Context context) {
        return FontType.ROBOTO_REGULAR.getTypeface(context);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(getRegularTypeface(context), Typeface.BOLD);
    }

    public static Typeface getLightTypeface(Context context) {
        return FontType.ROBOTO_LIGHT.getTypeface(context);
    }

    public static Typeface getRegularFont(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getMainTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getTextTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getDescriptionTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getCategoryTypeface(Context context) {
        return getRegularTypeface(context);
    }

    /** Typeface of the glyphs used as icons. */
    public static Typeface getIconTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getTypeface(Context context) {
        return getIconTypeface(context);
    }

    public static Typeface getBoldFont(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getSecondaryTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getBoldTypeface(context);
    }
}
