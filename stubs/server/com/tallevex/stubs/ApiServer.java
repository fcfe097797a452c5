// Stand-in for the app's WS31 API server and the hosts around it (kdlsj.txt, media, images, the
// update APK, the speed-test file and the YouTube watch page), for runs and tests here.
// JDK only (com.sun.net.httpserver) plus org.json. Data: stubs/data/catalog.json; sample media:
// stubs/data/media (how they were made: stubs/data/media/README).
package com.tallevex.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public final class ApiServer {

    /** Where the data lives; runs and tests start in /work/main, so the default is relative. */
    static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));

    private static byte[] speedFile;
    private static byte[] apkFile;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Catalog catalog;
    private final byte[] placeholder;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            catalog = new Catalog(DATA.resolve("catalog.json"), base());
            placeholder = Files.readAllBytes(DATA.resolve("placeholder.png"));
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        api = new Api(catalog);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the only way a user of the data file gets an active subscription. */
    public void giveSubscription(String user) {
        api.giveSubscription(user);
    }

    /** Test hook: the version check.php offers as current (stubs/data/catalog.json's by default). */
    public void setVersion(String version) throws JSONException {
        synchronized (api) {
            catalog.root.put("version", version);
        }
    }

    /** Usage: ApiServer [port] [user ...]; the users listed get a subscription. */
    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            s.giveSubscription(args[i]);
        }
        System.out.println("[server] listening on " + s.base() + " (API " + s.base() + "/WS31/)");
    }

    /**
     * HttpServer writes header names as "Set-cookie", and the app looks "Set-Cookie" up exactly,
     * so the name goes into the headers' own map (needs --add-opens
     * jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED).
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(HttpExchange ex, String cookie) throws IOException {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put("Set-Cookie", List.of(cookie));
        } catch (ReflectiveOperationException | RuntimeException e) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The speed test asks in absolute form (GET http://host:port/path HTTP/1.1).
            String target = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
            // The app sends some values unencoded; HttpServer ends the URI at a space, and only
            // the request line keeps the rest.
            String line = requestLine(ex);
            int uriEnd = line.indexOf(' ', line.indexOf(' ') + 1);
            int protocolAt = line.lastIndexOf(" HTTP/");
            if (uriEnd >= 0 && uriEnd < protocolAt) {
                target += line.substring(uriEnd, protocolAt);
            }
            System.out.println("[server] " + ex.getRequestMethod() + " " + target);
            int mark = target.indexOf('?');
            // The app joins "…/WS31/" and "/auth.php", so repeated slashes are one.
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
            Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
            // Values the app posts as a form body (passwords) count like query values.
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/kdlsj.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", (base() + "/WS31/").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/WS31/")) {
                Api.Reply r = api.handle(path.substring("/WS31/".length()), q,
                        ex.getRequestHeaders().getFirst("autk"), ex.getRequestHeaders().getFirst("Cookie"));
                if (r == null) {
                    notFound(ex);
                    return;
                }
                if (r.setCookie != null) {
                    setCookie(ex, r.setCookie);
                }
                send(ex, 200, "application/json; charset=utf-8", r.body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                ranged(ex, "image/png", placeholder);
            } else if (path.equals("/files/update.apk")) {
                ranged(ex, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/files/speedtest.bin")) {
                ranged(ex, "application/octet-stream", speedTest());
            } else if (path.equals("/watch")) {
                watch(ex, q.get("v"));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request line as the client sent it; empty unless jdk.httpserver is opened. */
    private static String requestLine(HttpExchange ex) {
        try {
            Field impl = ex.getClass().getDeclaredField("impl");
            impl.setAccessible(true);
            Object exchange = impl.get(ex);
            Field req = exchange.getClass().getDeclaredField("req");
            req.setAccessible(true);
            Object request = req.get(exchange);
            Method line = request.getClass().getDeclaredMethod("requestLine");
            line.setAccessible(true);
            return (String) line.invoke(request);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /** Values are decoded when they are encoded; the app leaves most of them as typed. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The YouTube stand-in: one "itag url" line per stream of the video id. */
    private void watch(HttpExchange ex, String id) throws IOException {
        String url = catalog.youtube(id);
        if (url == null) {
            notFound(ex);
            return;
        }
        // Both lines carry the same URL, so each listed stream of a video is the same file, and
        // the reply is plain text with one stream per line, whereas YouTube's own watch page is an
        // HTML document.
        String body = "22 " + url + "\n18 " + url + "\n";
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange ex, String name) throws IOException {
        Path dir = DATA.resolve("media").toAbsolutePath().normalize();
        Path file = dir.resolve(name).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            notFound(ex);
            return;
        }
        ranged(ex, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mkv": return "video/x-matroska";
            case "mp4": return "video/mp4";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/aac";
            case "srt": return "application/x-subrip";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    /** Sends the bytes, or the part a "Range: bytes=a-b" header asks for (206). */
    private static void ranged(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, data);
            return;
        }
        String[] se = range.substring("bytes=".length()).trim().split("-", 2);
        long start;
        long end;
        try {
            if (se[0].isEmpty()) {
                start = Math.max(0, data.length - Long.parseLong(se[1]));
                end = data.length - 1;
            } else {
                start = Long.parseLong(se[0]);
                end = se.length < 2 || se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
            }
        } catch (NumberFormatException e) {
            send(ex, 200, type, data);
            return;
        }
        if (start >= data.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** 2 MB of generated bytes for the speed test. */
    private static synchronized byte[] speedTest() {
        if (speedFile == null) {
            speedFile = new byte[2 * 1024 * 1024];
            for (int i = 0; i < speedFile.length; i++) {
                speedFile[i] = (byte) (i * 31 + (i >> 8));
            }
        }
        return speedFile;
    }

    /** Some bytes in place of the update APK (a zip header, then filler); no real APK. */
    private static synchronized byte[] apk() {
        if (apkFile == null) {
            apkFile = new byte[64 * 1024];
            byte[] head = {'P', 'K', 3, 4};
            System.arraycopy(head, 0, apkFile, 0, head.length);
            for (int i = head.length; i < apkFile.length; i++) {
                apkFile[i] = (byte) (i % 251);
            }
        }
        return apkFile;
    }
}
