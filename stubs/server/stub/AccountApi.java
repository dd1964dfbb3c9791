/*
 * Backend replacement, account area: the app backend's users (https://www.api-host.example/api/users/...). Register
 * stores a user (e-mail and password needed, one user per e-mail; a Facebook user registering again with the same
 * Facebook id is signed in), log in checks e-mail and password, profile answers the stored user, deleteUser removes
 * it (with an API key ConfigApi issued). Users earn points (registration here, shares in ShareApi). Codes: 200 done,
 * 400 parameters missing (deleteUser: no such user or a bad key), 401 wrong e-mail or password, 409 user exists.
 */
package stub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountApi {

    /** Points a new user earns for registering. */
    static final int REGISTER_POINTS = 50;
    /** Form fields that are not the user's own data. */
    static final String[] NOT_USER_DATA = {"idAdvertiser", "XID", "platform", "udid", "facebook", "password"};

    static class User {
        String id, email, password;
        boolean facebook;
        int points;
        /** Everything else the registration form sent (name, surname, genre, birth date...). */
        final Map<String, String> data = new LinkedHashMap<>();
    }

    /** Users by e-mail. */
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static int lastId;

    static {
        reset();
    }

    public static void register(Backend b) {
        b.route("POST", "/api/users/register", AccountApi::registerUser);
        b.route("POST", "/api/users/login", AccountApi::login);
        b.route("POST", "/api/users/profile", AccountApi::profile);
        b.route("POST", "/api/users/deleteUser", AccountApi::deleteUser);
    }

    public static synchronized void reset() {
        users.clear();
        lastId = 0;
        User seed = new User();
        seed.id = String.valueOf(++lastId);
        seed.email = "marta.lopez@mail.example";
        seed.password = "marta2024";
        seed.points = 120;
        seed.data.put("name", "Marta");
        seed.data.put("surname", "López");
        seed.data.put("genre", "Mujer");
        seed.data.put("birthDate", "12/04/1990");
        seed.data.put("phone", "600123123");
        users.put(seed.email, seed);
    }

    static synchronized Backend.Response registerUser(Backend.Request r) throws Exception {
        String email = r.param("email"), password = r.param("password");
        if (empty(email) || !email.contains("@") || empty(password)) {
            return Backend.Response.json(400, quoted("Faltan parámetros: e-mail y contraseña"));
        }
        boolean facebook = "1".equals(r.param("facebook"));
        User user = users.get(email);
        boolean added = false;
        if (user != null) {
            if (!(facebook && user.facebook && user.password.equals(password))) {
                return Backend.Response.json(409, quoted("El usuario ya existe"));
            }
        } else {
            user = new User();
            user.id = String.valueOf(++lastId);
            user.email = email;
            user.password = password;
            user.facebook = facebook;
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!java.util.Arrays.asList(NOT_USER_DATA).contains(e.getKey())) user.data.put(e.getKey(), e.getValue());
            }
            user.points = REGISTER_POINTS;
            added = true;
            users.put(email, user);
        }
        return Backend.Response.json(new JSONObject().put("result", new JSONObject().put("idUserDevice", user.id)
                .put("points", String.valueOf(user.points)).put("pointsAdded", added)));
    }

    static synchronized Backend.Response login(Backend.Request r) throws Exception {
        User user = users.get(r.param("email"));
        if (user == null || !user.password.equals(r.param("password"))) {
            return Backend.Response.json(401, quoted("E-mail o contraseña incorrectos"));
        }
        return Backend.Response.json(new JSONObject().put("result", profileOf(user)));
    }

    static synchronized Backend.Response profile(Backend.Request r) throws Exception {
        if (empty(r.param("email")) || empty(r.param("password"))) {
            return Backend.Response.json(400, quoted("Faltan parámetros"));
        }
        User user = users.get(r.param("email"));
        if (user == null || !user.password.equals(r.param("password"))) {
            return Backend.Response.json(401, quoted("Usuario o contraseña incorrectos"));
        }
        return Backend.Response.json(profileOf(user));
    }

    static synchronized Backend.Response deleteUser(Backend.Request r) throws Exception {
        if (ConfigApi.advertiserOf(r.header("X-API-KEY")) == null) {
            return Backend.Response.json(400, quoted("API key no válida"));
        }
        User user = byId(r.param("id"));
        if (user == null) return Backend.Response.json(400, quoted("El usuario no existe"));
        users.remove(user.email);
        return Backend.Response.json(quoted("Usuario dado de baja"));
    }

    private static JSONObject profileOf(User user) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : user.data.entrySet()) json.put(e.getKey(), e.getValue());
        return json.put("idUserDevice", user.id).put("email", user.email).put("points", String.valueOf(user.points))
                .put("facebook", user.facebook);
    }

    private static User byId(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) return user;
        }
        return null;
    }

    /** Adds points to the user of this id; false when there is no such user. */
    static synchronized boolean addPoints(String id, int points) {
        User user = byId(id);
        if (user == null) return false;
        user.points += points;
        return true;
    }

    /** The user's points, or -1 when there is no such user. */
    public static synchronized int points(String id) {
        User user = byId(id);
        return user == null ? -1 : user.points;
    }

    /** Whether a user with this e-mail is registered (for tests). */
    public static synchronized boolean hasUser(String email) {
        return users.containsKey(email);
    }

    /** The data a user registered with (for tests), or null. */
    public static synchronized Map<String, String> userData(String email) {
        User user = users.get(email);
        return user == null ? null : new LinkedHashMap<>(user.data);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String quoted(String message) {
        return JSONObject.quote(message);
    }
}
