/*
 * Backend replacement, notifications area: the notifications each advertiser published
 * (http://www.backend.example/api/notifications/adv/<advertiser>/...). version/<v> answers the advertiser's general
 * notifications newer than version code v, with their images, videos and places; personal/<id> answers the personal
 * item with that id (404 while it isn't published); parent/... does the same for the advertiser's parent. Published
 * images are served as plain placeholders under /media/notifications/. Tests publish with publish/publishPersonal.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsApi {

    static final String MEDIA = "http://www.backend.example/media/notifications/";
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Published notifications, oldest first; "advertiser" and "personal" are this backend's own keys. */
    private static final List<JSONObject> published = new ArrayList<>();
    /** Parent advertiser of an advertiser. */
    private static final Map<String, String> parents = new LinkedHashMap<>();
    private static int lastVersion;

    static {
        reset();
    }

    public static void register(Backend b) {
        b.route("GET", "/api/notifications/adv/", NotificationsApi::notifications);
        b.route("GET", "/media/notifications/", r -> Backend.Response.bytes("image/png",
                Backend.png(320, 200, 0x2E7D32 + 0x1F3F * (r.rest.hashCode() & 0xFF))));
    }

    public static synchronized void reset() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed() throws JSONException {
        published.clear();
        parents.clear();
        lastVersion = 0;
        long now = System.currentTimeMillis();
        publish("4300", 101, "Bienvenido a nuestra app", "Aquí encontrarás nuestras novedades y ofertas.",
                "welcome-1.png", "welcome-2.png");
        JSONObject concert = publish("4300", 102, "Concierto de verano", "Música en directo en la plaza mayor.");
        concert.put("date_calendar", "2025-07-20 21:00").put("start_date", now + 7 * DAY)
                .put("locations", new JSONArray().put(new JSONObject().put("country", "España").put("city", "Madrid")
                        .put("address", "Plaza Mayor 1").put("alias", "Plaza Mayor")
                        .put("latitude", "40.4155").put("longitude", "-3.7074")));
        publish("4300", 103, "Nuestra tienda por dentro", "Fotos de la nueva tienda.", "shop-1.png", "shop-2.png",
                "shop-3.png");
        publish("4300", 104, "Puntos dobles", "Este fin de semana tus compras suman el doble de puntos.");
        publish("4300", 111, "Oferta de la semana", "Un 20% de descuento en toda la tienda.")
                .put("videos", new JSONArray().put("http://www.backend.example/media/video/oferta.mp4"));
    }

    /** Publishes a general notification of the advertiser in a category; images are file names under MEDIA. */
    public static synchronized JSONObject publish(String advertiser, int category, String title, String description,
                                                  String... images) throws JSONException {
        long now = System.currentTimeMillis();
        int version = ++lastVersion;
        JSONObject item = new JSONObject().put("advertiser", advertiser).put("personal", false)
                .put("id", String.valueOf(1000 + version)).put("version", version).put("category", category)
                .put("created_at", now).put("start_date", now).put("end_date", now + 30 * DAY)
                .put("title", title).put("description", description).put("silent", "0");
        JSONArray urls = new JSONArray();
        for (String image : images) urls.put(MEDIA + image);
        if (images.length > 0) item.put("cover_image", MEDIA + images[0]).put("images", urls);
        published.add(item);
        return item;
    }

    /** Publishes a personal item (one device's), fetched only by its id. */
    public static synchronized JSONObject publishPersonal(String advertiser, int category, String title,
                                                          String description) throws JSONException {
        return publish(advertiser, category, title, description).put("personal", true);
    }

    /** Changes a published notification: it gets a new version code, so the next sync brings it again. */
    public static synchronized void update(String id, String title) throws JSONException {
        for (JSONObject item : published) {
            if (item.getString("id").equals(id)) item.put("title", title).put("version", ++lastVersion);
        }
    }

    public static synchronized void setParent(String advertiser, String parent) {
        parents.put(advertiser, parent);
    }

    /** <advertiser>[/parent]/version/<v> or <advertiser>[/parent]/personal/<id>. */
    static synchronized Backend.Response notifications(Backend.Request r) throws JSONException {
        String[] parts = r.rest.split("/");
        String advertiser = parts[0];
        int at = 1;
        if (parts.length > at && parts[at].equals("parent")) {
            advertiser = parents.get(advertiser);
            at++;
        }
        if (parts.length != at + 2) return Backend.Response.text(404, "not found");
        boolean personal = parts[at].equals("personal");
        if (!personal && !parts[at].equals("version")) return Backend.Response.text(404, "not found");
        int since = personal ? 0 : Integer.parseInt(parts[at + 1]);
        JSONArray list = new JSONArray();
        for (JSONObject item : published) {
            if (!item.getString("advertiser").equals(advertiser) || item.getBoolean("personal") != personal) continue;
            if (personal ? item.getString("id").equals(parts[at + 1]) : item.getInt("version") > since) {
                JSONObject out = new JSONObject(item.toString());
                out.remove("advertiser");
                out.remove("personal");
                list.put(out);
            }
        }
        if (personal && list.length() == 0) return Backend.Response.text(404, "not published");
        return Backend.Response.json(new JSONObject().put("notifications", list));
    }
}
