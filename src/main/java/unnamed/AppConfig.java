package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's configuration as read from its JSON (asset json.json, then the backend's appchanges answer; format in
 * stubs/server/data/config.md). Fields that callers read under several names hold one config value each.
 */
public class AppConfig {

    /** Category types whose notifications the unread list shows. */
    static final String[] NOTIFICATION_TYPES = {"push", "calendar", "gallery"};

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

        categoryTree = new DataResource<CategoryInfo>(null);
        JSONArray list = root.optJSONArray("categoriesNew");
        if (list != null) {
            addCategories(list, categoryTree, null);
        }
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
