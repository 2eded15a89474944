/*
 * STAND-IN for the tutorials API server, which can't be had here: an HTTP server on 127.0.0.1
 * that answers GET /api-web/public/tutorial/load?category=...&app=... from a data file (a JSON
 * array, stubs/tutorials.json), keeping the tutorials of that category and app in orderIndex
 * order, as {"dados": {"0": {...}, "1": {...}}}.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialsServer {

    private final HttpServer server;
    private final Path data;

    public TutorialsServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api-web/public/tutorial/load", this::load);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String body;
        try {
            JSONArray all = new JSONArray(Files.readString(data));
            List<JSONObject> hits = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optString("category").equals(query.get("category"))
                        && item.optString("app").equals(query.get("app"))) {
                    hits.add(item);
                }
            }
            hits.sort(Comparator.comparingInt(item -> item.optInt("orderIndex")));
            JSONObject dados = new JSONObject();
            for (int i = 0; i < hits.size(); i++) {
                dados.put(String.valueOf(i), hits.get(i));
            }
            body = new JSONObject().put("dados", dados).toString();
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\": \"bad data file\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
