/*
 * Backend replacement, chat area (http://www.chatapp.example/api/chat/...): the business (admin devices) chats with its
 * customers (user devices). users/user/{id} gives an admin its contact list (each customer with the date of the last
 * message and how many of theirs are unread), answers 403 to a customer and 400 with a message for the user to a device
 * without an id; profile/, ban/ and unban/ work on a contact for an admin; send/user/{id} stores a text or photo (Base64
 * JPEG, then served under photos/) to a customer (admin) or to the business (customer, "to" empty); a banned customer
 * can't send. messages/user/{id}/since/{lastId} delivers the device's messages newer than lastId and, with ?friend= (a
 * contact, or "" for the business), marks that conversation read. Calls need the device's own chat key or a key
 * ConfigApi issued; an unknown device with such a key joins as a customer. Seed: admin "dev-admin" (key
 * "chat-admin-key"), customer "dev-user" (key "chat-user-key") and their two messages of yesterday.
 */
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatApi {

    static final String PHOTOS = "http://www.chatapp.example/api/chat/photos/";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Users by device id; "key" and "admin" are this backend's own fields. */
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final List<JSONObject> messages = new ArrayList<>();
    private static final Map<String, byte[]> photos = new LinkedHashMap<>();

    static {
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(Backend b) {
        b.route("GET", "/api/chat/users/user/", ChatApi::contacts);
        b.route("GET", "/api/chat/profile/user/", ChatApi::profile);
        b.route("GET", "/api/chat/ban/user/", r -> ban(r, "1"));
        b.route("GET", "/api/chat/unban/user/", r -> ban(r, "0"));
        b.route("POST", "/api/chat/send/user/", ChatApi::send);
        b.route("GET", "/api/chat/messages/user/", ChatApi::since);
        b.route("GET", "/api/chat/photos/", r -> photos.containsKey(r.rest)
                ? Backend.Response.bytes("image/jpeg", photos.get(r.rest)) : Backend.Response.text(404, "not found"));
    }

    public static synchronized void reset() throws Exception {
        users.clear();
        messages.clear();
        photos.clear();
        user("dev-admin", "chat-admin-key", true, "Tienda Bridario", "tienda@bridario.example", "Hombre", "Android", "DARKBLUE");
        user("dev-user", "chat-user-key", false, "Lucía Gómez", "lucia@correo.example", "Mujer", "iOS", "PINK");
        String yesterday = LocalDateTime.now().minusDays(1).withHour(10).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"));
        message("dev-user", "dev-admin", "text", "Hola, ¿abrís el domingo?", yesterday + ":15:00", "1");
        message("dev-admin", "dev-user", "text", "¡Hola Lucía! Sí, de 10 a 14 h.", yesterday + ":20:00", "1");
    }

    static JSONObject user(String id, String key, boolean admin, String name, String email, String gender,
                           String platform, String avatarColor) throws Exception {
        JSONObject user = new JSONObject().put("id", id).put("key", key).put("admin", admin).put("name", name)
                .put("email", email).put("gender", gender).put("platform", platform).put("avatarColor", avatarColor)
                .put("banned", "0");
        users.put(id, user);
        return user;
    }

    static JSONObject message(String from, String to, String type, String msg, String timestamp, String read) throws Exception {
        JSONObject message = new JSONObject().put("id", String.format("%010d", messages.size() + 1))
                .put("fromIdUserDevice", from).put("toIdUserDevice", to).put("type", type).put("msg", msg)
                .put("timestamp", timestamp).put("isRead", read).put("fromName", users.get(from).getString("name"));
        messages.add(message);
        return message;
    }

    /** A stored user (for tests), or null. */
    public static synchronized JSONObject user(String id) {
        return users.get(id);
    }

    /** Messages stored, oldest first (for tests). */
    public static synchronized List<JSONObject> messages() {
        return new ArrayList<>(messages);
    }

    /** The device the path's first segment names, if the request's key is its own or one ConfigApi issued. */
    static JSONObject caller(Backend.Request r) throws Exception {
        String id = r.rest.split("/")[0];
        String key = r.header("X-API-KEY");
        JSONObject user = users.get(id);
        if (id.isEmpty() || key == null || key.isEmpty()) return null;
        if (user != null && key.equals(user.getString("key"))) return user;
        if (ConfigApi.advertiserOf(key) == null) return null;
        return user != null ? user : user(id, key, false, "Usuario " + id, "", "Hombre", "Android", "LIGHTBLUE");
    }

    /** The contact {id}/friend/{friendId} names. */
    static JSONObject friend(Backend.Request r) throws Exception {
        String[] parts = r.rest.split("/");
        if (parts.length != 3 || !parts[1].equals("friend")) return null;
        JSONObject friend = users.get(parts[2]);
        return friend == null || friend.getBoolean("admin") ? null : friend;
    }

    static boolean between(JSONObject message, String a, String b) throws Exception {
        String from = message.getString("fromIdUserDevice"), to = message.getString("toIdUserDevice");
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    static synchronized Backend.Response contacts(Backend.Request r) throws Exception {
        if (r.rest.isEmpty()) return Backend.Response.text(400, "Regístrate o inicia sesión para usar el chat.");
        JSONObject caller = caller(r);
        if (caller == null) return Backend.Response.text(400, "invalid api key");
        if (!caller.getBoolean("admin")) return Backend.Response.text(403, "not an admin");
        JSONArray list = new JSONArray();
        for (JSONObject user : users.values()) {
            if (user.getBoolean("admin")) continue;
            String last = "0";
            int unread = 0;
            for (JSONObject m : messages) {
                String from = m.getString("fromIdUserDevice"), to = m.getString("toIdUserDevice");
                if (!from.equals(user.getString("id")) && !to.equals(user.getString("id"))) continue;
                last = m.getString("timestamp");
                if (from.equals(user.getString("id")) && m.getString("isRead").equals("0")) unread++;
            }
            list.put(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                    .put("email", user.getString("email")).put("avatarColor", user.getString("avatarColor"))
                    .put("platform", user.getString("platform")).put("gender", user.getString("gender"))
                    .put("banned", user.getString("banned")).put("lastMessageDate", last).put("unreadCount", unread));
        }
        return Backend.Response.json(list);
    }

    static synchronized Backend.Response profile(Backend.Request r) throws Exception {
        JSONObject caller = caller(r);
        if (caller == null) return Backend.Response.text(400, "invalid api key");
        if (!caller.getBoolean("admin")) return Backend.Response.text(403, "not an admin");
        JSONObject friend = friend(r);
        if (friend == null) return Backend.Response.text(404, "unknown contact");
        int count = 0;
        for (JSONObject m : messages) {
            if (between(m, caller.getString("id"), friend.getString("id"))) count++;
        }
        return Backend.Response.json(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name"))
                .put("email", friend.getString("email")).put("gender", friend.getString("gender"))
                .put("platform", friend.getString("platform")).put("banned", friend.getString("banned")).put("messages", count));
    }

    static synchronized Backend.Response ban(Backend.Request r, String banned) throws Exception {
        JSONObject caller = caller(r);
        if (caller == null) return Backend.Response.text(400, "invalid api key");
        if (!caller.getBoolean("admin")) return Backend.Response.text(403, "not an admin");
        JSONObject friend = friend(r);
        if (friend == null) return Backend.Response.text(400, "unknown contact");
        friend.put("banned", banned);
        return Backend.Response.json(new JSONObject().put("id", friend.getString("id")).put("banned", banned));
    }

    /** POST send/user/{id}: to, type ("text" | "image", msg = Base64 JPEG), msg; answers the stored message. */
    static synchronized Backend.Response send(Backend.Request r) throws Exception {
        JSONObject caller = caller(r);
        if (caller == null) return Backend.Response.text(400, "invalid api key");
        if (!caller.getString("banned").equals("0")) return Backend.Response.text(403, "banned");
        String type = r.param("type"), msg = r.param("msg"), to = r.param("to");
        if (!"text".equals(type) && !"image".equals(type) || msg == null || msg.isEmpty()) {
            return Backend.Response.text(400, "type text or image and msg needed");
        }
        JSONObject recipient = null;
        for (JSONObject user : users.values()) {
            boolean match = caller.getBoolean("admin") ? user.getString("id").equals(to) && !user.getBoolean("admin")
                    : user.getBoolean("admin");
            if (match) {
                recipient = user;
                break;
            }
        }
        if (recipient == null) return Backend.Response.text(404, "unknown recipient");
        JSONObject message = message(caller.getString("id"), recipient.getString("id"), type, msg,
                LocalDateTime.now().format(STAMP), "0");
        if (type.equals("image")) {
            String name = message.getString("id") + ".jpg";
            try {
                photos.put(name, Base64.getDecoder().decode(msg));
            } catch (IllegalArgumentException e) {
                messages.remove(message);
                return Backend.Response.text(400, "photo not Base64");
            }
            message.put("msg", PHOTOS + name);
        }
        return Backend.Response.json(message);
    }

    /** GET messages/user/{id}/since/{lastId}[?friend=]: the device's messages after lastId, oldest first. */
    static synchronized Backend.Response since(Backend.Request r) throws Exception {
        JSONObject caller = caller(r);
        if (caller == null) return Backend.Response.text(400, "invalid api key");
        String[] parts = r.rest.split("/");
        long since;
        try {
            since = parts.length == 3 && parts[1].equals("since") ? Long.parseLong(parts[2]) : -1;
        } catch (NumberFormatException e) {
            since = -1;
        }
        if (since < 0) return Backend.Response.text(400, "since/{lastId} needed");
        String id = caller.getString("id"), friend = r.param("friend");
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            if (Long.parseLong(m.getString("id")) <= since) continue;
            String from = m.getString("fromIdUserDevice"), to = m.getString("toIdUserDevice");
            if (!from.equals(id) && !to.equals(id)) continue;
            if (friend != null && to.equals(id) && (friend.isEmpty() || friend.equals(from))) m.put("isRead", "1");
            list.put(m);
        }
        return Backend.Response.json(list);
    }
}
