package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A category of the app's menu, as the config's "categoriesNew" tree gives it (see stubs/server/data/config.md).
 */
public class CategoryInfo {

    public int id;
    public String name;
    /** Content type: "push", "calendar", "gallery" for notification categories, else the module. */
    public String type;
    /** Screen the category opens: "notifications", "map", "rss", "web", "video", "audio", "survey", ... */
    public String module;
    /** Glyph shown as the row's icon. */
    public String icon;
    public String url = "";
    public String label = "";
    public String password = "";
    /** Id of the parent category ("0" at the top level). */
    public String parentId = "0";
    /** Id of the top-level category this one is nested in ("" at the top level). */
    public String rootId = "";
    public boolean visible;
    /** True when {@link #password} must be given before the category opens. */
    private final boolean passwordProtected;
    /** The category's parameters ("loyalty", "mapId", ...); {@link #flags} is the same map. */
    public Map<String, Object> params = new HashMap<String, Object>();
    public Map<String, Object> flags = params;

    public CategoryInfo(int id, boolean isProtected, String type, String name, String module, String icon,
                        boolean visible) {
        this.id = id;
        this.passwordProtected = isProtected;
        this.type = type;
        this.name = name;
        this.module = module;
        this.icon = icon;
        this.visible = visible;
    }

    /** True when the category asks for a password before it opens. */
    public boolean isProtected() {
        return passwordProtected;
    }
}
