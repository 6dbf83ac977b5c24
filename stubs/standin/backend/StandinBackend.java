// Stand-in for the maker's backend, for runs and tests: an HTTP server on a free localhost port.
// It keeps Session Replay uploads and answers the replay remote config, the SDK init config and
// the guides and surveys that the stand-in engagement.js fetches, from the files of one folder:
// remote_config.json, init_config.json, guides.json (absent file: 404); uploads go to uploads/.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class StandinBackend {
    private final String apiKey;
    private final Path dir;
    private final HttpServer server;

    private StandinBackend(String apiKey, Path dir) throws IOException {
        this.apiKey = apiKey;
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sessions/v2/track", e -> handle(e, "POST", "Bearer", this::upload));
        server.createContext("/config", e -> handle(e, "GET", "Bearer", (q, b) -> file("remote_config.json")));
        server.createContext("/sdk/v1/init_config", e -> handle(e, "GET", "Api-Key", (q, b) -> file("init_config.json")));
        server.createContext("/sdk/v1/nudges", e -> handle(e, "GET", "Api-Key", (q, b) -> file("guides.json")));
        server.start();
    }

    /** Starts serving the files of dir for apiKey; uploads are kept in dir/uploads. */
    public static StandinBackend start(String apiKey, Path dir) throws IOException {
        return new StandinBackend(apiKey, dir);
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (Session Replay upload: url() + "/sessions/v2/track"). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Action {
        /** Answers the request (query parameters, body) with a 200 body, or null for 404. */
        byte[] answer(Map<String, String> query, byte[] body) throws IOException;
    }

    private void handle(HttpExchange exchange, String method, String scheme, Action action) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] request = in.readAllBytes();
            byte[] body = null;
            int status;
            if (!exchange.getRequestMethod().equals(method)) {
                status = 405;
            } else if (!(scheme + " " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else {
                body = action.answer(query(exchange.getRequestURI().getRawQuery()), request);
                status = body == null ? 404 : 200;
            }
            if (body == null) body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private byte[] upload(Map<String, String> query, byte[] body) throws IOException {
        Path uploads = Files.createDirectories(dir.resolve("uploads"));
        // A retried sequence number overwrites its earlier copy.
        String name = query.get("device_id") + "_" + query.get("session_id") + "_" + query.get("seq_number") + ".json";
        Files.write(uploads.resolve(name.replaceAll("[^A-Za-z0-9._-]", "-")), body);
        return "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
    }

    private byte[] file(String name) throws IOException {
        Path path = dir.resolve(name);
        return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
