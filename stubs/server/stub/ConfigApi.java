/*
 * Backend replacement, start area: the advertiser's app configuration (appchanges, from data/config.json), its language
 * list, API keys (the app asks over https with its build key "YOUR_API_KEY" and gets a key of its own that later calls
 * must carry, see advertiserOf), first-install analytics, and the brand images as plain placeholders in the config's colours.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigApi {

    /** The key built into the app; it may ask for its own key and for the language list. */
    static final String APP_KEY = "YOUR_API_KEY";
    /** The languages offered: those the app has strings for (res/values is Spanish, res/values-fr French). */
    static final String[][] LANGUAGES = {{"1", "es", "Español"}, {"3", "fr", "Français"}};

    /** Issued API keys and the advertiser each belongs to. */
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static final List<JSONObject> installs = new ArrayList<>();

    public static void register(Backend b) {
        b.route("GET", "/api/appchanges/adv/", ConfigApi::appChanges);
        b.route("POST", "/api/language", ConfigApi::languages);
        b.route("POST", "/api/login/getapikey", ConfigApi::apiKey);
        b.route("POST", "/api/analytics/install", ConfigApi::install);
        b.route("GET", "/resources/android/", ConfigApi::brandImage);
        b.route("GET", "/resources/flags/", ConfigApi::flag);
    }

    public static synchronized void reset() {
        keys.clear();
        installs.clear();
    }

    /** The advertiser an issued API key belongs to, or null for a key this backend did not issue. */
    public static synchronized String advertiserOf(String key) {
        return key == null ? null : keys.get(key);
    }

    /** First installs reported (for tests and the start command). */
    public static synchronized List<JSONObject> installs() {
        return new ArrayList<>(installs);
    }

    static JSONObject config() throws Exception {
        return new JSONObject(Backend.data("config.json"));
    }

    static String advertiser() throws Exception {
        return config().getJSONObject("config").getString("idAdvertiser");
    }

    /** GET {id}/vson/{version}: the config; 200 when it is newer than the app's version, 202 when the app is up to date. */
    static Backend.Response appChanges(Backend.Request r) throws Exception {
        String[] parts = r.rest.split("/");
        if (parts.length != 3 || !parts[1].equals("vson")) return Backend.Response.text(404, "not found");
        JSONObject root = config();
        JSONObject config = root.getJSONObject("config");
        if (!config.getString("idAdvertiser").equals(parts[0])) return Backend.Response.text(404, "unknown advertiser");
        int current = Integer.parseInt(config.optString("version", "1"));
        int app;
        try {
            app = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            app = 0;
        }
        return Backend.Response.json(app < current ? 200 : 202, root);
    }

    static synchronized Backend.Response languages(Backend.Request r) throws Exception {
        String key = r.header("X-API-KEY");
        if (!APP_KEY.equals(key) && advertiserOf(key) == null) return Backend.Response.text(401, "invalid api key");
        if (!advertiser().equals(r.param("idAdvertiser"))) return Backend.Response.text(404, "unknown advertiser");
        JSONArray list = new JSONArray();
        for (String[] l : LANGUAGES) {
            list.put(new JSONObject().put("id", l[0]).put("lang", l[1]).put("name", l[2]).put("flag", "resources/flags/" + l[1] + ".png"));
        }
        return Backend.Response.json(list);
    }

    /** POST getapikey: a key of the advertiser's own; given over https only. */
    static synchronized Backend.Response apiKey(Backend.Request r) throws Exception {
        if (!r.secure) return Backend.Response.text(403, "https required");
        if (!APP_KEY.equals(r.header("X-API-KEY"))) return Backend.Response.text(401, "invalid api key");
        String advertiser = r.param("idAdvertiser");
        if (!advertiser().equals(advertiser)) return Backend.Response.text(404, "unknown advertiser");
        String key = null;
        for (Map.Entry<String, String> e : keys.entrySet()) {
            if (e.getValue().equals(advertiser)) key = e.getKey();
        }
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            keys.put(key, advertiser);
        }
        return Backend.Response.json(new JSONObject().put("key", key));
    }

    static synchronized Backend.Response install(Backend.Request r) throws Exception {
        String advertiser = advertiserOf(r.header("X-API-KEY"));
        if (advertiser == null || !advertiser.equals(r.param("idAdvertiser"))) return Backend.Response.text(401, "invalid api key");
        installs.add(new JSONObject(r.params));
        return Backend.Response.json(new JSONObject().put("result", 1));
    }

    /** GET {BUNDLE}/{file}: ic_header, ic_launcher, logo_aux and bg_{mdpi,hdpi,xhdpi} of the advertiser's bundle. */
    static Backend.Response brandImage(Backend.Request r) throws Exception {
        JSONObject config = config().getJSONObject("config");
        String[] parts = r.rest.split("/");
        if (parts.length != 2 || !parts[0].equals(config.optString("bundle").toUpperCase())) {
            return Backend.Response.text(404, "not found");
        }
        int main = color(config.optString("colorMain")), second = color(config.optString("colorSecondary")),
                accent = color(config.optString("colorAccent"));
        switch (parts[1]) {
            case "ic_header.png": return Backend.Response.bytes("image/png", Backend.png(480, 96, main));
            case "ic_launcher.png": return Backend.Response.bytes("image/png", Backend.png(96, 96, accent));
            case "logo_aux.png": return Backend.Response.bytes("image/png", Backend.png(200, 80, accent));
            case "bg_mdpi.png": return Backend.Response.bytes("image/png", Backend.png(320, 480, second));
            case "bg_hdpi.png": return Backend.Response.bytes("image/png", Backend.png(480, 800, second));
            case "bg_xhdpi.png": return Backend.Response.bytes("image/png", Backend.png(720, 1280, second));
            default: return Backend.Response.text(404, "not found");
        }
    }

    static Backend.Response flag(Backend.Request r) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (r.rest.equals(LANGUAGES[i][1] + ".png")) {
                return Backend.Response.bytes("image/png", Backend.png(48, 32, new int[]{0xC62828, 0x1565C0, 0x2E7D32}[i]));
            }
        }
        return Backend.Response.text(404, "not found");
    }

    static int color(String hex) {
        try {
            return Integer.parseInt(hex.replace("#", ""), 16) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return 0x888888;
        }
    }
}
