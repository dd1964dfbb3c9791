/*
 * Backend replacement, media area (http://www.app-backend.example/media/...), the files the sample config's rss, web,
 * video and audio categories name: an RSS 2.0 feed (rss/blog.xml: one entry plain, one with a media:thumbnail image,
 * one with an image enclosure, one plain again, one with content but no description) with its pictures as plain
 * placeholders, web pages (web/), the video list (video/list.json: {"videos": [{title, url}]}) and its videos (a bare
 * MP4 container without frames: no encoder is at hand), and the radio stream (audio/stream.mp3: ten seconds of silent
 * MPEG-1 layer III frames).
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaApi {

    static final String BASE = "http://www.app-backend.example/media/";
    static final String[] VIDEOS = {"Presentación", "presentacion.mp4", "La tienda por dentro", "tienda.mp4"};

    public static void register(Backend b) {
        b.route("GET", "/media/", MediaApi::media);
    }

    static Backend.Response media(Backend.Request r) throws Exception {
        String file = r.rest;
        if (file.equals("rss/blog.xml")) {
            return new Backend.Response(200, "application/rss+xml; charset=utf-8", feed().getBytes(StandardCharsets.UTF_8));
        }
        if (file.startsWith("rss/images/") && file.endsWith(".png")) {
            return Backend.Response.bytes("image/png", Backend.png(160, 120, 0x00897B));
        }
        if (file.equals("web/index.html") || file.equals("web/news.html")) {
            String title = file.equals("web/index.html") ? "Bienvenidos" : "Noticias";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p><a href=\"index.html\">Inicio</a> · <a href=\"news.html\">Noticias</a></p></body></html>";
            return new Backend.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (file.equals("video/list.json")) {
            JSONArray videos = new JSONArray();
            for (int i = 0; i < VIDEOS.length; i += 2) {
                videos.put(new JSONObject().put("title", VIDEOS[i]).put("url", BASE + "video/" + VIDEOS[i + 1]));
            }
            return Backend.Response.json(new JSONObject().put("videos", videos));
        }
        for (int i = 1; i < VIDEOS.length; i += 2) {
            if (file.equals("video/" + VIDEOS[i])) return Backend.Response.bytes("video/mp4", mp4());
        }
        if (file.equals("audio/stream.mp3")) return Backend.Response.bytes("audio/mpeg", mp3(10));
        return Backend.Response.text(404, "not found");
    }

    static String feed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Blog</title><link>" + BASE + "web/index.html</link><description>Novedades</description>"
                + item("1", "Abrimos la tienda online", "Ya puedes comprar desde la app.", "Mon, 02 Jun 2025 10:00:00 GMT", "")
                + item("2", "Nueva colección", "Llegan las camisetas de verano.", "Tue, 03 Jun 2025 10:00:00 GMT",
                "<media:thumbnail url=\"" + BASE + "rss/images/coleccion.png\"/>")
                + item("3", "Galería del evento", "Las fotos de la inauguración.", "Wed, 04 Jun 2025 10:00:00 GMT",
                "<content:encoded><![CDATA[<p>Las fotos de la inauguración.</p>]]></content:encoded><enclosure url=\""
                        + BASE + "rss/images/evento.png\" length=\"1000\" type=\"image/png\"/>")
                + item("4", "Horario de verano", "Abrimos de 10 a 14 h.", "Thu, 05 Jun 2025 10:00:00 GMT", "")
                + item("5", "Rebajas", null, "Fri, 06 Jun 2025 10:00:00 GMT",
                "<content:encoded><![CDATA[<p>Hasta el 30 % en camisetas.</p>]]></content:encoded>")
                + "</channel></rss>";
    }

    private static String item(String id, String title, String description, String date, String extra) {
        return "<item><title>" + title + "</title><link>" + BASE + "web/news.html#" + id + "</link>"
                + (description == null ? "" : "<description>" + description + "</description>")
                + "<pubDate>" + date + "</pubDate>" + extra + "</item>";
    }

    /** An MP4 container with its file type box and an empty media data box. */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0, 0, 0, 24});
        out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[] {0, 0, 2, 0});
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[] {0, 0, 0, 8});
        out.writeBytes("mdat".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each, 38 a second). */
    static byte[] mp3(int seconds) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < seconds * 38; i++) out.writeBytes(frame);
        return out.toByteArray();
    }
}
