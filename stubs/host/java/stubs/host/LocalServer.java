/*
 * Stand-in for the game's servers: one small HTTP server on 127.0.0.1 that answers the login
 * check, the chat update check and serves files for download (with Range, for resumed downloads).
 * Runs and tests point the app's address settings at it.
 */
package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {
    public static final String LOGIN_PATH = "/sdk/api/login.php";

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(LOGIN_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String uid = q.get("uid"), ext = q.get("ext"), name = q.get("name");
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                if (uid == null || uid.isEmpty() || ext == null || ext.isEmpty()) {
                    json.addProperty("code", 0);
                    json.addProperty("msg", "verify failed: empty uid or ext");
                } else {
                    com.google.gson.JsonObject content = new com.google.gson.JsonObject();
                    content.addProperty("uid", uid);
                    content.addProperty("name", name == null ? "" : name);
                    json.addProperty("code", 1);
                    json.addProperty("content", content.toString());
                }
                String body = json.toString();
                send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] data = files.get(ex.getRequestURI().getPath());
                if (data == null) {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                int start = 0;
                if (range != null && range.startsWith("bytes=")) {
                    // Only the first byte position of Range is read: for "bytes=100-199" on a
                    // 1000-byte file this answers 206 with bytes 100-999 and Content-Range "bytes
                    // 100-999/1000", where the HTTP Range standard sends just bytes 100-199. A
                    // start of 0, or one at or past the end, gets the whole file with 200.
                    start = Integer.parseInt(range.substring(6, range.indexOf('-')));
                }
                if (start > 0 && start < data.length) {
                    byte[] part = new byte[data.length - start];
                    System.arraycopy(data, start, part, 0, part.length);
                    ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
                    send(ex, 206, part);
                } else {
                    send(ex, 200, data);
                }
            }
        });
        server.start();
    }

    /** Adds a handler under a path, as the chat update check does. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Serves data at /files/name and returns its full URL. */
    public String putFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return url("/files/" + name);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
