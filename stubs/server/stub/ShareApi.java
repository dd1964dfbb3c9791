/*
 * Backend replacement, sharing area: the app backend's share reports (POST /api/social/share: a user shared a
 * notification on a network, "FB" or "TW"; the first report of a notification on a network earns a registered user
 * points, a report without a notification is only kept)
 * and Twitter's REST API as twitter4j calls it (POST /1.1/statuses/update.json), which refuses a status its author has
 * already posted with error 187, in Twitter's JSON error form.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareApi {

    /** Points a share earns, once per notification and network. */
    static final int SHARE_POINTS = 10;

    /** Every share report received: "network|notification|message|device". */
    private static final List<String> reports = new ArrayList<>();
    /** "device|network|notification" of the shares that earned points. */
    private static final Set<String> rewarded = new LinkedHashSet<>();
    /** "token|text" of the statuses posted, and the statuses in posting order. */
    private static final Set<String> tweets = new LinkedHashSet<>();
    private static final List<String> timeline = new ArrayList<>();

    public static void register(Backend b) {
        b.route("POST", "/api/social/share", ShareApi::share);
        b.route("POST", "/1.1/statuses/update.json", ShareApi::updateStatus);
    }

    public static synchronized void reset() {
        reports.clear();
        rewarded.clear();
        tweets.clear();
        timeline.clear();
    }

    static synchronized Backend.Response share(Backend.Request r) throws Exception {
        String network = r.param("network"), device = r.param("idDevice");
        String notification = value(r.param("idNotification")), message = value(r.param("message"));
        if (!"FB".equals(network) && !"TW".equals(network)) {
            return Backend.Response.json(400, JSONObject.quote("Red social desconocida"));
        }
        reports.add(network + "|" + notification + "|" + message + "|" + value(device));
        boolean added = !notification.isEmpty() && AccountApi.points(device) >= 0
                && rewarded.add(device + "|" + network + "|" + notification) && AccountApi.addPoints(device, SHARE_POINTS);
        return Backend.Response.json(new JSONObject().put("result", new JSONObject()
                .put("points", String.valueOf(Math.max(AccountApi.points(device), 0))).put("pointsAdded", added)));
    }

    static synchronized Backend.Response updateStatus(Backend.Request r) throws Exception {
        String status = r.param("status");
        if (status == null || status.isEmpty()) return twitterError(400, 170, "Missing required parameter: status.");
        if (status.length() > 140) return twitterError(403, 186, "Status is over 140 characters.");
        String token = oauthToken(r.header("Authorization"));
        if (token == null) return twitterError(401, 215, "Bad Authentication data.");
        if (!tweets.add(token + "|" + status)) return twitterError(403, 187, "Status is a duplicate.");
        timeline.add(status);
        long id = 1000L + timeline.size();
        String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
        JSONObject user = new JSONObject().put("id", 42).put("id_str", "42").put("screen_name", "bridario_user")
                .put("name", "Bridario user").put("created_at", date);
        return Backend.Response.json(new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", status)
                .put("created_at", date).put("source", "Bridario").put("truncated", false).put("user", user));
    }

    /** The oauth_token of an OAuth 1.0a Authorization header (may be empty), or null when the request is not signed. */
    private static String oauthToken(String authorization) {
        if (authorization == null || !authorization.startsWith("OAuth ")) return null;
        Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization);
        return m.find() ? m.group(1) : "";
    }

    private static Backend.Response twitterError(int status, int code, String message) throws Exception {
        return Backend.Response.json(status, new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /** The share reports received, "network|notification|message|device" (for tests). */
    public static synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** The statuses posted to the Twitter replacement (for tests). */
    public static synchronized List<String> timeline() {
        return new ArrayList<>(timeline);
    }
}
