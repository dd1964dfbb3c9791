/*
 * Backend replacement for the booking API (stand-in for the app's server): the booking of the advertiser with its form
 * fields, each user's reservations, requesting one (/api/booking/createReservation) and changing its status
 * (/api/booking/changeStatus; 3 = cancelled). Served on every host; the app calls it on several.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BookingApi {

    static final String CONFIG_ID = "1";

    /** The booking's form: label, type, required, fixed (no past dates), choices. */
    static final Object[][] FIELDS = {
            {"Fecha", "date", true, true, null},
            {"Hora", "time", true, false, null},
            {"Servicio", "choice", true, false, new String[]{"Corte", "Tinte", "Peinado"}},
    };

    static class Reservation {
        String id;
        int status;
        long date;
        String dateTxt;
        Map<String, String> fields = new LinkedHashMap<>();
    }

    /** Reservations by user id. */
    static final Map<String, List<Reservation>> reservations = new LinkedHashMap<>();
    static int nextId;

    public static synchronized void reset() {
        reservations.clear();
        nextId = 1;
        Map<String, String> seed = new LinkedHashMap<>();
        seed.put("Fecha", "15/03/2030");
        seed.put("Hora", "10:30");
        seed.put("Servicio", "Corte");
        try {
            add("42", 2, seed);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static {
        reset();
    }

    public static void register(Backend b) {
        b.route("POST", "/api/booking/index", BookingApi::index);
        b.route("POST", "/api/booking/createReservation", BookingApi::create);
        b.route("POST", "/api/booking/changeStatus", BookingApi::changeStatus);
        b.route("GET", "/api/booking/header.png", r -> Backend.Response.bytes("image/png", Backend.png(64, 24, 0x1565C0)));
    }

    static synchronized Backend.Response index(Backend.Request r) {
        if (r.param("idAdvertiser") == null) return Backend.Response.text(400, "idAdvertiser missing");
        JsonObject o = new JsonObject();
        o.addProperty("id", CONFIG_ID);
        o.addProperty("title", "Peluquería Bridario");
        o.addProperty("desc", "Pida cita para el servicio que desee.");
        o.addProperty("header", "https://www.bookings.example/api/booking/header.png");
        o.add("opt1", option("Condiciones", "https://www.bookings.example/docs/condiciones.pdf"));
        o.add("opt2", option("Plano del local", "https://www.bookings.example/docs/plano.jpg"));
        JsonArray fields = new JsonArray();
        for (Object[] f : FIELDS) {
            JsonObject field = new JsonObject();
            field.addProperty("label", (String) f[0]);
            field.addProperty("type", (String) f[1]);
            field.addProperty("required", (Boolean) f[2]);
            field.addProperty("fixed", (Boolean) f[3]);
            if (f[4] != null) {
                JsonArray params = new JsonArray();
                for (String p : (String[]) f[4]) params.add(p);
                field.add("params", params);
            }
            fields.add(field);
        }
        o.add("fields", fields);
        JsonArray list = new JsonArray();
        String user = r.param("idUser");
        for (Reservation res : reservations.getOrDefault(user == null ? "" : user, new ArrayList<>())) {
            JsonObject j = new JsonObject();
            j.addProperty("id", res.id);
            j.addProperty("status", String.valueOf(res.status));
            j.addProperty("date", String.valueOf(res.date));
            j.addProperty("date_txt", res.dateTxt);
            JsonArray values = new JsonArray();
            for (Map.Entry<String, String> e : res.fields.entrySet()) {
                JsonObject v = new JsonObject();
                v.addProperty("label", e.getKey());
                v.addProperty("value", e.getValue());
                values.add(v);
            }
            j.add("fields", values);
            list.add(j);
        }
        o.add("reservations", list);
        return Backend.Response.json(o);
    }

    static JsonObject option(String label, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("url", url);
        return o;
    }

    static synchronized Backend.Response create(Backend.Request r) {
        String user = r.param("idUser");
        if (user == null || user.isEmpty()) return Backend.Response.text(400, "idUser missing");
        if (!CONFIG_ID.equals(r.param("idConfig"))) return Backend.Response.text(400, "unknown idConfig");
        Map<String, String> sent = new LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.param("reservation")).getAsJsonArray()) {
                JsonObject pair = e.getAsJsonObject();
                sent.put(pair.get("key").getAsString(), pair.get("value").getAsString());
            }
        } catch (RuntimeException e) {
            return Backend.Response.text(400, "reservation is not a JSON array of key/value pairs");
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Object[] f : FIELDS) {
            String v = sent.get(f[0]);
            if (v == null || v.isEmpty()) {
                if ((Boolean) f[2]) return Backend.Response.text(400, f[0] + " is required");
                continue;
            }
            if (f[4] != null && !java.util.Arrays.asList((String[]) f[4]).contains(v)) {
                return Backend.Response.text(400, f[0] + ": no such choice");
            }
            values.put((String) f[0], v);
        }
        Reservation res;
        try {
            res = add(user, 1, values);
        } catch (ParseException e) {
            return Backend.Response.text(400, "bad date or time");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", res.id);
        return Backend.Response.json(o);
    }

    /** Date and time come from the date and time fields ("dd/MM/yyyy", "HH:mm"). */
    static Reservation add(String user, int status, Map<String, String> values) throws ParseException {
        Reservation res = new Reservation();
        res.id = String.valueOf(nextId++);
        res.status = status;
        res.fields.putAll(values);
        res.dateTxt = values.get("Fecha") + " " + values.get("Hora");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        res.date = format.parse(res.dateTxt).getTime() / 1000;
        reservations.computeIfAbsent(user, k -> new ArrayList<>()).add(res);
        return res;
    }

    static synchronized Backend.Response changeStatus(Backend.Request r) {
        int status;
        try {
            status = Integer.parseInt(r.param("status"));
        } catch (RuntimeException e) {
            return Backend.Response.text(400, "bad status");
        }
        if (status < 1 || status > 3) return Backend.Response.text(400, "bad status");
        if (!setStatus(r.param("idUser"), r.param("idBooking"), status)) return Backend.Response.text(404, "no such booking");
        JsonObject o = new JsonObject();
        o.addProperty("id", r.param("idBooking"));
        o.addProperty("status", String.valueOf(status));
        return Backend.Response.json(o);
    }

    /** Sets the status of a user's reservation (also the business side's confirming or cancelling); false if none. */
    public static synchronized boolean setStatus(String user, String id, int status) {
        for (Reservation res : reservations.getOrDefault(user == null ? "" : user, new ArrayList<>())) {
            if (res.id.equals(id)) {
                res.status = status;
                return true;
            }
        }
        return false;
    }

    /** The status of a user's reservation, or 0 if there is none. */
    public static synchronized int status(String user, String id) {
        for (Reservation res : reservations.getOrDefault(user, new ArrayList<>())) {
            if (res.id.equals(id)) return res.status;
        }
        return 0;
    }

    /** How many reservations the user has. */
    public static synchronized int count(String user) {
        return reservations.getOrDefault(user, new ArrayList<>()).size();
    }
}
