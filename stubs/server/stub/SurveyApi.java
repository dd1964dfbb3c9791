/*
 * Backend replacement for the survey API (stand-in for the app's server): GET /api/survey/<id>?idUser=<device> gives the
 * survey, or 404 once that device has answered it; POST /api/survey/answers (idSurvey, idUser, answers = JSON array of
 * {questionId, value}) checks the answers against the questions and stores them.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class SurveyApi {

    /** The seeded survey: one question of each type (1 multiple choice, 2 free text, 3 rating 1-5). */
    static final String SURVEY_ID = "1";

    /** Stored answers: survey id -> device id -> question id -> value. */
    public static final Map<String, Map<String, Map<String, String>>> answers = new LinkedHashMap<>();

    public static synchronized void reset() {
        answers.clear();
    }

    public static void register(Backend b) {
        b.route("POST", "/api/survey/answers", SurveyApi::answer);
        b.route("GET", "/api/survey/", SurveyApi::survey);
    }

    static JsonObject seed() {
        JsonObject s = new JsonObject();
        s.addProperty("id", SURVEY_ID);
        s.addProperty("title", "Encuesta de satisfacción");
        s.addProperty("description", "Ayúdenos a mejorar nuestro servicio.");
        s.addProperty("start", "2026-01-01 00:00:00");
        s.addProperty("end", "2026-12-31 23:59:59");
        JsonArray qs = new JsonArray();
        JsonObject q1 = question("1", "¿Qué servicios ha usado?", "1", "1");
        JsonArray options = new JsonArray();
        options.add("Corte");
        options.add("Tinte");
        options.add("Peinado");
        q1.add("options", options);
        q1.addProperty("maxselect", "2");
        qs.add(q1);
        qs.add(question("2", "¿Qué mejoraría?", "1", "2"));
        qs.add(question("3", "Valore la atención recibida", "0", "3"));
        s.add("questions", qs);
        return s;
    }

    static JsonObject question(String id, String text, String hasNsnc, String type) {
        JsonObject q = new JsonObject();
        q.addProperty("id", id);
        q.addProperty("question", text);
        q.addProperty("hasnsnc", hasNsnc);
        q.addProperty("idPollType", type);
        return q;
    }

    static synchronized Backend.Response survey(Backend.Request r) {
        if (!SURVEY_ID.equals(r.rest)) return Backend.Response.text(400, "no such survey");
        String device = r.param("idUser");
        if (answers.getOrDefault(SURVEY_ID, new LinkedHashMap<>()).containsKey(device)) {
            return Backend.Response.text(404, "already answered");
        }
        return Backend.Response.json(seed());
    }

    static synchronized Backend.Response answer(Backend.Request r) {
        if (!SURVEY_ID.equals(r.param("idSurvey"))) return Backend.Response.text(400, "no such survey");
        String device = r.param("idUser");
        if (device == null || device.isEmpty()) return Backend.Response.text(400, "idUser missing");
        if (answers.getOrDefault(SURVEY_ID, new LinkedHashMap<>()).containsKey(device)) {
            return Backend.Response.text(409, "already answered");
        }
        Map<String, String> given = new LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.param("answers")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                given.put(a.get("questionId").getAsString(), a.get("value").isJsonNull() ? null : a.get("value").getAsString());
            }
        } catch (RuntimeException e) {
            return Backend.Response.text(400, "answers is not a JSON array of questionId/value");
        }
        for (JsonElement e : seed().getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String id = q.get("id").getAsString();
            String value = given.get(id);
            String problem = check(q, value);
            if (problem != null) return Backend.Response.text(400, "question " + id + ": " + problem);
        }
        if (given.size() != seed().getAsJsonArray("questions").size()) return Backend.Response.text(400, "unknown question");
        answers.computeIfAbsent(SURVEY_ID, k -> new LinkedHashMap<>()).put(device, given);
        return Backend.Response.json("{\"status\":\"ok\"}");
    }

    /** Null when the value answers the question: "nsnc" (where allowed) or a value of its type. */
    static String check(JsonObject q, String value) {
        if (value == null) return "not answered";
        if (value.equals("nsnc")) return q.get("hasnsnc").getAsString().equals("0") && !q.get("idPollType").getAsString().equals("2")
                ? "nsnc not allowed" : null;
        switch (q.get("idPollType").getAsString()) {
            case "1": {
                String[] picked = value.split(",");
                if (picked.length > Integer.parseInt(q.get("maxselect").getAsString())) return "too many options";
                for (String p : picked) {
                    int n;
                    try {
                        n = Integer.parseInt(p.trim());
                    } catch (NumberFormatException e) {
                        return "bad option " + p;
                    }
                    if (n < 1 || n > q.getAsJsonArray("options").size()) return "no option " + n;
                }
                return null;
            }
            case "3": {
                float stars;
                try {
                    stars = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return "bad rating";
                }
                return stars < 0 || stars > 5 ? "rating out of 1-5" : null;
            }
            default:
                return null;
        }
    }
}
