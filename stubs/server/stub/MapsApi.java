/*
 * Backend replacement, maps area (https://www.service.example/api/positions/..., CodeIgniter-style key/value paths):
 * the map groups of each advertiser (getlistofgroupsbyadv/id/<adv>/format/json), its positions, all or one group's
 * (getpositiondatabyadv/id/<adv>[/idgroup/<group>]/walerts/<true|false>/format/json), with walerts/true each
 * position's geo alerts, and the places' pictures as plain placeholders under /uploads/. Calls need an API key the
 * backend issued to that advertiser (see ConfigApi). Tests change alerts with putAlert and add places with position.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsApi {

    static final String UPLOADS = "https://www.service.example/uploads/";

    private static final List<JSONObject> groups = new ArrayList<>();
    /** Positions; "advertiser" and "alerts" (ids) are this backend's own keys. */
    private static final List<JSONObject> positions = new ArrayList<>();
    private static final Map<String, JSONObject> alerts = new LinkedHashMap<>();
    private static int lastVersion;

    static {
        reset();
    }

    public static void register(Backend b) {
        b.route("GET", "/api/positions/getlistofgroupsbyadv/", MapsApi::groups);
        b.route("GET", "/api/positions/getpositiondatabyadv/", MapsApi::positions);
        b.route("GET", "/uploads/", r -> r.rest.endsWith(".png") || r.rest.endsWith(".jpg")
                ? Backend.Response.bytes("image/png", Backend.png(160, 120, 0x6D4C41 + 0x2F1F * (r.rest.hashCode() & 0xFF)))
                : Backend.Response.text(404, "not found"));
    }

    /** Advertiser 4300: two groups, three places, a geo alert on one place of each group. */
    public static synchronized void reset() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed() throws JSONException {
        groups.clear();
        positions.clear();
        alerts.clear();
        lastVersion = 0;
        group("4300", "1", "Tiendas", "Nuestras tiendas", "Blue");
        group("4300", "2", "Restaurantes", "Dónde comer", "Orange");
        position("4300", "11", "1", "Tienda Sol", "40.4169", "-3.7035", "Abierta de 10 a 21 h.", "915550011",
                "www.tiendas.example/sol", "sol@tiendas.example", "positions/tienda-sol.jpg");
        position("4300", "12", "1", "Tienda Retiro", "40.4153", "-3.6845", "Junto al parque.", "915550012", "",
                "retiro@tiendas.example", "chinchets/blue.png");
        position("4300", "21", "2", "Restaurante Barceloneta", "41.3809", "2.1899", "Arroces frente al mar.",
                "935550021", "www.restaurantes.example", "", "positions/barceloneta.jpg");
        putAlert("11", "101", "2x1 en camisetas", "Sólo hoy en la Tienda Sol.", "300", "alerts/camisetas.jpg");
        putAlert("21", "102", "Menú del día a 10 €", "De lunes a viernes.", "200");
    }

    static void group(String advertiser, String id, String title, String description, String color)
            throws JSONException {
        groups.add(new JSONObject().put("id", id).put("title", title).put("description", description)
                .put("color", color).put("idAdvertiser", advertiser));
    }

    public static synchronized void position(String advertiser, String id, String groupId, String title, String lat,
                                             String lon, String description, String phone, String web, String email,
                                             String image) throws JSONException {
        positions.add(new JSONObject().put("advertiser", advertiser).put("id", id).put("groupId", groupId)
                .put("title", title).put("lat", lat).put("lon", lon).put("description", description)
                .put("phone", phone).put("web", web).put("email", email).put("image", "uploads/" + image)
                .put("alerts", new JSONArray()));
    }

    /** Publishes or changes the geo alert id at a place; it gets a new version, so the next geo update brings it. */
    public static synchronized void putAlert(String positionId, String id, String title, String description,
                                             String range, String... images) {
        try {
            storeAlert(positionId, id, title, description, range, images);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void storeAlert(String positionId, String id, String title, String description, String range,
                                   String... images) throws JSONException {
        JSONArray urls = new JSONArray();
        for (String image : images) urls.put(UPLOADS + image);
        alerts.put(id, new JSONObject().put("id", id).put("version", ++lastVersion).put("title", title)
                .put("description", description).put("range", range).put("images", urls).put("videos", new JSONArray()));
        for (JSONObject p : positions) {
            if (p.getString("id").equals(positionId) && !p.getJSONArray("alerts").toString().contains("\"" + id + "\"")) {
                p.getJSONArray("alerts").put(id);
            }
        }
    }

    /** The key/value pairs of a path such as id/4300/idgroup//walerts/false/format/json. */
    static Map<String, String> pairs(String rest) {
        Map<String, String> out = new LinkedHashMap<>();
        String[] parts = rest.split("/", -1);
        for (int i = 0; i + 1 < parts.length; i += 2) out.put(parts[i], parts[i + 1]);
        return out;
    }

    /** The advertiser of the call, or null when its API key is not one issued to that advertiser. */
    static String advertiser(Backend.Request r, Map<String, String> args) {
        String advertiser = args.get("id");
        return advertiser != null && advertiser.equals(ConfigApi.advertiserOf(r.header("X-API-KEY"))) ? advertiser : null;
    }

    static synchronized Backend.Response groups(Backend.Request r) throws JSONException {
        String advertiser = advertiser(r, pairs(r.rest));
        if (advertiser == null) return Backend.Response.text(401, "invalid api key");
        JSONArray list = new JSONArray();
        for (JSONObject g : groups) {
            if (g.getString("idAdvertiser").equals(advertiser)) list.put(g);
        }
        return Backend.Response.json(new JSONObject().put("groups", list));
    }

    static synchronized Backend.Response positions(Backend.Request r) throws JSONException {
        Map<String, String> args = pairs(r.rest);
        String advertiser = advertiser(r, args);
        if (advertiser == null) return Backend.Response.text(401, "invalid api key");
        String group = args.getOrDefault("idgroup", "");
        boolean withAlerts = "true".equals(args.get("walerts"));
        JSONArray list = new JSONArray();
        for (JSONObject p : positions) {
            if (!p.getString("advertiser").equals(advertiser) || !group.isEmpty() && !group.equals(p.getString("groupId"))) {
                continue;
            }
            JSONObject g = null;
            for (JSONObject candidate : groups) {
                if (candidate.getString("id").equals(p.getString("groupId"))) g = candidate;
            }
            JSONObject out = new JSONObject();
            for (String key : new String[]{"id", "title", "lat", "lon", "email", "phone", "web", "description", "image"}) {
                out.put(key, p.getString(key));
            }
            out.put("group", new JSONArray().put(new JSONObject().put("color", g.getString("color"))
                    .put("id", g.getString("id"))));
            if (withAlerts) {
                JSONArray placeAlerts = new JSONArray();
                JSONArray ids = p.getJSONArray("alerts");
                for (int i = 0; i < ids.length(); i++) placeAlerts.put(alerts.get(ids.getString(i)));
                out.put("alerts", placeAlerts);
            }
            list.put(out);
        }
        return Backend.Response.json(new JSONObject().put("positions", list));
    }
}
