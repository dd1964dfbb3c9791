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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's configuration (one instance, reached as getInstance) as read from its JSON (asset json.json, then the
 * backend's appchanges answer; format in stubs/server/data/config.md), and the helpers that style screens from it.
 * The config is the JSON kept in pref "fullNewJsonConfig" (the asset json.json until one was stored). Fields that
 * callers read under several names hold one config value each.
 */
public class AppConfig {

    /** Category types whose notifications the unread list shows. */
    static final String[] NOTIFICATION_TYPES = {"push", "calendar", "gallery"};

    static final String ASSET_CONFIG = "json.json";
    /** Smallest screen width (dp) of a tablet. */
    static final int TABLET_MIN_WIDTH_DP = 600;
    static final float BUTTON_CORNER_DP = 4f;
    static final float BUTTON_STROKE_DP = 2f;
    /** Phone screens that open a notification (the tablet opens it in MainActivityTablet). */
    static final String TABLET_MAIN = "net.bridario.core.v2.tablet.MainActivityTablet";
    static final String PHONE_DETAIL = "net.bridario.core.v2.ui.DetailNotificationActivity";
    static final String PHONE_LOYALTY_DETAIL = "net.bridario.core.v2.ui.DetailFidelizacionNotificationActivity";

    private static AppConfig instance;
    private static String assetJson;

    public String advertiserId;

    /** "colorMain": bars, headers, selected rows. */
    public String primaryColor;
    public String mainColor;
    public String headerColor;
    public String backgroundColor;
    /** "colorSecondary": pressed buttons. */
    public String secondaryColor;
    /** "colorText": text on the main colour. */
    public String textColor;
    public String titleColor;
    /** "colorAccent". */
    public String accentColor;

    public int templateId;
    public int menuStyle;
    public int displayMode;
    /** Category whose new notifications post no status-bar notification. */
    public int defaultCategory;

    public boolean geopromosEnabled;
    public boolean shopEnabled;
    public boolean registrationEnabled;
    public boolean loyaltyEnabled;

    public String firstLinkUrl;
    public String secondLinkUrl;
    public String thirdLinkUrl;
    public String fourthLinkUrl;
    public String extraLinkUrl;
    /** Mail address of the advertiser's contact. */
    public String contactTarget;
    /** The advertiser's phone numbers ("phones"), offered by PhoneOptionsDialog. */
    public List<String> phones = new ArrayList<String>();
    /** "settingValue". */
    public String value;
    public String settingValue;

    /** The menu: categoryTree.root.children are the top-level categories ("categoriesNew"). */
    public DataResource<CategoryInfo> categoryTree;
    /** Every category of the tree by id. */
    public Map<Integer, CategoryInfo> categories = new HashMap<Integer, CategoryInfo>();
    /** Category id of a notification to the key of its category in {@link #categories}. */
    public Map<Integer, Integer> categoryIndexes = new HashMap<Integer, Integer>();
    /** Ids (as strings) of the categories holding notifications (types push, calendar, gallery). */
    public Set<String> unreadCategories = new LinkedHashSet<String>();
    public Set<String> categoryIds = unreadCategories;

    /** Language chooser on ("multiLanguage"). */
    final boolean multiLanguage;
    /** Menu rows react to clicks (true) or touches ("clickListener"). */
    final boolean clickListener;
    /** Notification lists open a structured resume ("structuredResume"). */
    final boolean structuredResume;

    /** The JSON this config was read from. */
    final String source;

    AppConfig(String json) {
        this.source = json;
        JSONObject root = parse(json);
        JSONObject config = root.optJSONObject("config");
        if (config == null) {
            config = new JSONObject();
        }
        advertiserId = config.optString("idAdvertiser", "");
        primaryColor = config.optString("colorMain", "#333333");
        mainColor = primaryColor;
        headerColor = primaryColor;
        backgroundColor = primaryColor;
        secondaryColor = config.optString("colorSecondary", "#777777");
        textColor = config.optString("colorText", "#FFFFFF");
        titleColor = textColor;
        accentColor = config.optString("colorAccent", primaryColor);
        templateId = config.optInt("templateId", 1);
        menuStyle = config.optInt("menuStyle", 1);
        displayMode = config.optInt("displayMode", 1);
        defaultCategory = config.optInt("defaultCategory", 0);
        geopromosEnabled = config.optBoolean("geopromos", false);
        shopEnabled = config.optBoolean("shop", false);
        registrationEnabled = config.optBoolean("registration", false);
        loyaltyEnabled = config.optBoolean("loyalty", false);
        firstLinkUrl = config.optString("firstLinkUrl", "");
        secondLinkUrl = config.optString("secondLinkUrl", "");
        thirdLinkUrl = config.optString("thirdLinkUrl", "");
        fourthLinkUrl = config.optString("fourthLinkUrl", "");
        extraLinkUrl = config.optString("extraLinkUrl", "");
        contactTarget = config.optString("contactTarget", "");
        JSONArray phoneList = config.optJSONArray("phones");
        for (int i = 0; phoneList != null && i < phoneList.length(); i++) {
            phones.add(phoneList.optString(i));
        }
        value = config.optString("settingValue", "");
        settingValue = value;
        multiLanguage = config.optBoolean("multiLanguage", false);
        clickListener = config.optBoolean("clickListener", true);
        structuredResume = config.optBoolean("structuredResume", false);

        categoryTree = new DataResource<CategoryInfo>(null);
        JSONArray list = root.optJSONArray("categoriesNew");
        if (list != null) {
            addCategories(list, categoryTree, null);
        }
    }

    public static synchronized AppConfig getInstance(Context context) {
        String json = prefs(context).getString("fullNewJsonConfig", "");
        if (json.length() == 0) {
            json = assetConfig(context);
        }
        if (instance == null || !json.equals(instance.source)) {
            instance = new AppConfig(json);
        }
        return instance;
    }

    // ---- storing a config

    /** Makes the stored config the one in use. */
    public static void applyConfig(Context context) {
        getInstance(context);
    }

    /**
     * Stores a config (the asset json.json first, then the backend's appchanges answer): keeps the JSON in pref
     * "fullNewJsonConfig" and its start-up values in the prefs the splash reads; marks the app configured. Text that is
     * not a JSON object is not stored.
     */
    public static void saveConfig(Context context, String json) {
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

    /** Rounded button filled with {@code fillColor} and a {@code strokeDp} wide border of {@code strokeColor}. */
    public static Drawable createButtonShape(Context context, String fillColor, String strokeColor, float strokeDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(fillColor));
        shape.setStroke(Math.round(dpToPx(context, strokeDp)), Color.parseColor(strokeColor));
        shape.setCornerRadius(dpToPx(context, BUTTON_CORNER_DP));
        return shape;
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

    public static Typeface getSecondaryTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getBoldTypeface(context);
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            AppLogger.log(e);
            return new JSONObject();
        }
    }

    private void addCategories(JSONArray list, DataResource<CategoryInfo> parent, DataResource<CategoryInfo> top) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String module = item.optString("module", "");
            String password = item.optString("password", "");
            CategoryInfo category = new CategoryInfo(item.optInt("id"), password.length() > 0,
                    item.optString("type", module), item.optString("name", ""), module,
                    item.optString("icon", ""), item.optBoolean("visible", true));
            category.url = item.optString("url", "");
            category.label = item.optString("label", "");
            category.password = password;
            category.parentId = parent.info == null ? "0" : String.valueOf(parent.info.id);
            category.rootId = top == null ? "" : String.valueOf(top.info.id);
            JSONObject params = item.optJSONObject("params");
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object param = params.opt(key);
                    category.params.put(key, param == JSONObject.NULL ? null : param);
                }
            }
            category.params.put("loyalty", Boolean.valueOf(item.optBoolean("loyalty", false)));

            DataResource<CategoryInfo> node = new DataResource<CategoryInfo>(category);
            node.root = categoryTree;
            parent.children.add(node);
            categories.put(category.id, category);
            categoryIndexes.put(category.id, category.id);
            for (String type : NOTIFICATION_TYPES) {
                if (type.equals(category.type)) {
                    unreadCategories.add(String.valueOf(category.id));
                }
            }
            JSONArray children = item.optJSONArray("children");
            if (children != null) {
                addCategories(children, node, top == null ? node : top);
            }
        }
    }
}
