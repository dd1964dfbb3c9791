/*
 * Backend replacement (stand-in for the app's server, which can't be had here). A small HTTP server on 127.0.0.1:80 and
 * HTTPS on 127.0.0.1:443 that answers for every host in stubs/hosts. Each area of the API is a class stub.<Area>Api with
 * `static void register(Backend)` (and optionally `static void reset()`), found by name, holding its own data.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String[] AREAS = {"ConfigApi", "PushApi", "NotificationsApi", "MapsApi", "ChatApi", "BookingApi",
            "SurveyApi", "AccountApi", "ShareApi", "ShopApi", "MediaApi"};

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public String method, host, path, query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public Map<String, String> params = new LinkedHashMap<>(); // query string and url-encoded form, decoded
        public byte[] body = new byte[0];
        /** Whether the request came in on the HTTPS port. */
        public boolean secure;

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The path after the route's prefix, e.g. "7" for "/api/chat/users/user/7" under "/api/chat/users/user/". */
        public String rest;
    }

    public static class Response {
        public int status;
        public String contentType;
        public byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object json) {
            return json(200, json);
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }
    }

    private static class Route {
        final String method, prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static Backend instance;
    private final List<Route> routes = new ArrayList<>();
    /** Every request served, newest last: "METHOD host/path". Tests may read it. */
    public final List<String> log = new ArrayList<>();
    /** The requests of log that came over plain http (no TLS). */
    public final List<String> cleartext = new ArrayList<>();

    /** Adds a route: requests whose method matches (null = any) and whose path starts with the prefix. */
    public void route(String method, String prefix, Handler handler) {
        routes.add(new Route(method, prefix, handler));
    }

    public static synchronized Backend start() {
        if (instance != null) return instance;
        Backend b = new Backend();
        try {
            for (String area : AREAS) {
                Class<?> c;
                try {
                    c = Class.forName("stub." + area);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                c.getMethod("register", Backend.class).invoke(null, b);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 50);
            http.createContext("/", b::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.tlsport", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", b::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
        instance = b;
        return b;
    }

    /** Puts every area's data back to its seed. */
    public static synchronized void reset() {
        for (String area : AREAS) {
            try {
                Class.forName("stub." + area).getMethod("reset").invoke(null);
            } catch (NoSuchMethodException | ClassNotFoundException e) {
                // this area keeps no data, or isn't there
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (instance != null) {
            instance.log.clear();
            instance.cleartext.clear();
        }
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.secure = ex instanceof HttpsExchange;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.get(0)));
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            r.body = out.toByteArray();
        }
        parse(r.query, r.params);
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.bodyText(), r.params);
        r.path = URLDecoder.decode(r.path, StandardCharsets.UTF_8);
        synchronized (log) {
            String line = r.method + " " + r.host + r.path;
            log.add(line);
            if (!r.secure) cleartext.add(line);
        }
        Response resp = Response.text(404, "not found");
        for (Route route : routes) {
            if ((route.method == null || route.method.equals(r.method)) && r.path.startsWith(route.prefix)) {
                r.rest = r.path.substring(route.prefix.length());
                try {
                    resp = route.handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = Response.text(500, "internal error: " + e);
                }
                break;
            }
        }
        byte[] body = resp.body == null ? new byte[0] : resp.body;
        ex.getResponseHeaders().set("Content-Type", resp.contentType == null ? "text/plain" : resp.contentType);
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A file under stubs/server/data, as text. */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File(System.getProperty("stub.dir", "stubs") + "/server/data/" + name).toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid PNG of the given size and colour (placeholder art the backend serves). */
    public static byte[] png(int w, int h, int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
