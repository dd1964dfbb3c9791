/*
 * Backend replacement, push area: the app backend's GCM registration (a registration id per advertiser, accepted only
 * with an API key the backend issued, see ConfigApi) and the ralnevan push service's device registration.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushApi {

    /** GCM registration ids the backend holds, by advertiser id. */
    private static final Map<String, List<String>> gcm = new LinkedHashMap<>();
    /** Devices the ralnevan service holds: registration id to its record. */
    private static final Map<String, JSONObject> devices = new LinkedHashMap<>();

    public static void register(Backend b) {
        b.route("POST", "/api/gcm/register", PushApi::gcmRegister);
        b.route("POST", "/api/ralnevan/devices", PushApi::ralnevanRegister);
    }

    public static synchronized void reset() {
        gcm.clear();
        devices.clear();
    }

    static synchronized Backend.Response gcmRegister(Backend.Request r) throws Exception {
        String advertiser = ConfigApi.advertiserOf(r.header("X-API-KEY"));
        if (advertiser == null || !advertiser.equals(r.param("idAdvertiser"))) {
            return Backend.Response.json(401, new JSONObject().put("result", 0).put("error", "invalid api key"));
        }
        String id = r.param("registrationId");
        if (id == null || id.isEmpty()) {
            return Backend.Response.json(400, new JSONObject().put("result", 0).put("error", "registrationId missing"));
        }
        List<String> ids = gcm.computeIfAbsent(advertiser, k -> new ArrayList<>());
        if (!ids.contains(id)) ids.add(id);
        return Backend.Response.json(new JSONObject().put("result", 1));
    }

    static synchronized Backend.Response ralnevanRegister(Backend.Request r) throws Exception {
        String id = r.param("registrationId");
        String app = r.param("appId");
        if (id == null || id.isEmpty() || app == null || app.isEmpty()) {
            return Backend.Response.json(400, new JSONObject().put("result", 0).put("error", "registrationId and appId needed"));
        }
        JSONObject device = devices.get(id);
        if (device == null) {
            device = new JSONObject().put("device", devices.size() + 1);
            devices.put(id, device);
        }
        device.put("registrationId", id).put("appId", app).put("senderId", r.param("senderId"))
                .put("idAdvertiser", r.param("idAdvertiser")).put("platform", r.param("platform"));
        return Backend.Response.json(new JSONObject().put("result", 1).put("device", device.getInt("device")));
    }

    /** The GCM registration ids held for an advertiser (for tests and the start command). */
    public static synchronized List<String> gcmRegistrations(String advertiser) {
        return new ArrayList<>(gcm.getOrDefault(advertiser, new ArrayList<>()));
    }

    /** The ralnevan devices registered, by registration id. */
    public static synchronized Map<String, JSONObject> ralnevanDevices() {
        return new LinkedHashMap<>(devices);
    }
}
