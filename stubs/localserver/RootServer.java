package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game SDK's root server, on HTTP at 127.0.0.1 (GTSDK.json's rootURL):
 * "do=FilterIP.active" places the client by its address (this machine's and private addresses in
 * the server's home country), "do=Log.writeLogOpenApp" keeps the open-app record, GET
 * "?do=Cskh.show" checks the page's signature (MD5 of userId, accType and ts) and time and serves
 * the support page, and "/analytics" keeps each event.
 */
public class RootServer {
    public static final int PORT = 18461;
    private final HttpServer server;
    /** Each request: its path and its fields. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    /** The home country: where this machine's and private addresses are placed. */
    public final JSONObject homeCountry;

    public RootServer() throws Exception {
        homeCountry = new JSONObject().put("country", "Singapore").put("country_code", "SG")
                .put("country_login", "SEA").put("country_language", "en");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> fields(String query) throws Exception {
        Map<String, String> fields = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        String type = "application/json";
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields;
            if (path.equals("/analytics")) {
                fields = new HashMap<>();
                JSONObject event = new JSONObject(body);
                for (String key : (Iterable<String>) event::keys) {
                    fields.put(key, event.getString(key));
                }
            } else {
                fields = fields(exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery() : body);
            }
            fields.put("path", path);
            received.add(fields);
            String action = path.equals("/analytics") ? "analytics" : fields.getOrDefault("do", "");
            switch (action) {
                case "FilterIP.active":
                    if (fields.getOrDefault("package_name", "").isEmpty() || fields.getOrDefault("os", "").isEmpty()) {
                        status = 400;
                        answer = "{\"message\":\"package_name and os are required\"}";
                    } else {
                        InetAddress client = exchange.getRemoteAddress().getAddress();
                        answer = client.isLoopbackAddress() || client.isSiteLocalAddress() ? homeCountry.toString()
                                : "{\"message\":\"unknown country\"}";
                        status = client.isLoopbackAddress() || client.isSiteLocalAddress() ? 200 : 404;
                    }
                    break;
                case "Log.writeLogOpenApp":
                    for (String required : new String[]{"device_id", "package_name", "sdk_version", "game_version"}) {
                        if (fields.getOrDefault(required, "").isEmpty()) {
                            throw new IllegalArgumentException(required + " is required");
                        }
                    }
                    answer = "{\"status\":\"ok\"}";
                    break;
                case "Cskh.show":
                    type = "text/html";
                    long ts = Long.parseLong(fields.getOrDefault("ts", "0"));
                    String sig = md5(fields.get("userId") + fields.get("accType") + fields.get("ts"));
                    if (!sig.equals(fields.get("sig")) || Math.abs(System.currentTimeMillis() / 1000 - ts) > 300) {
                        status = 403;
                        answer = "<html><body>Forbidden: bad signature</body></html>";
                    } else {
                        answer = "<html><body><h1>Support</h1><p>" + fields.get("userId") + " (" + fields.get("accType") + "), role "
                                + fields.get("rolename") + ", level " + fields.get("level") + ", guild " + fields.get("guild")
                                + ", server " + fields.get("serverid") + "</p><p>" + fields.get("content") + "</p>"
                                + "<form><input type=\"file\" name=\"attachment\"><textarea name=\"message\"></textarea></form>"
                                + "<a href=\"#close\">Close</a></body></html>";
                    }
                    break;
                case "analytics":
                    answer = "{\"status\":\"ok\"}";
                    break;
                default:
                    status = 404;
                    answer = "{\"message\":\"unknown action " + action + "\"}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"message\":\"" + e.getMessage() + "\"}";
        }
        Reply.send(exchange, status, type, answer);
    }
}
