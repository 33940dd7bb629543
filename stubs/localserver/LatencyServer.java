package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game SDK's latency service, on HTTPS at 127.0.0.1:443 (tools/hosts maps the
 * host that GTSDK.java fixes to it). Every request must carry the key it was given as
 * "Authorization". "/config/v2/get" answers the targets kept for the game's code;
 * "/latency_tracking/v2/push" takes a result only for a host among those targets, keeps it and
 * answers "ok".
 */
public class LatencyServer {
    public static final int PORT = 443;
    private final HttpsServer server;
    private final String key;
    /** Seconds until the SDK asks for its config again. */
    public volatile long reloadTime = 600;
    /** Game code -> its targets ({"id","name","period","packet_size","packet","ping"}). */
    public final Map<String, JSONArray> targets = new ConcurrentHashMap<>();
    /** Each result taken: {"code","host","result"}. */
    public final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<>());

    public LatencyServer(String key) throws Exception {
        this.key = key;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject push(JSONObject body) throws Exception {
        String code = body.getString("code");
        String host = body.getString("ping_host");
        JSONArray known = targets.getOrDefault(code, new JSONArray());
        boolean listed = false;
        for (int i = 0; i < known.length(); i++) {
            listed |= host.equals(known.getJSONObject(i).getString("name"));
        }
        if (!listed) {
            return null;
        }
        JSONObject result = new JSONObject(body.getString("ping_result"));
        pushes.add(new JSONObject().put("code", code).put("host", host).put("result", result));
        return new JSONObject().put("status", "ok");
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (!key.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer = "{\"message\":\"bad key\"}";
            } else if (path.equals("/config/v2/get")) {
                JSONArray list = targets.getOrDefault(body.getString("code"), new JSONArray());
                answer = new JSONObject().put("total", list.length()).put("reload_time", reloadTime).put("target", list).toString();
            } else if (path.equals("/latency_tracking/v2/push")) {
                JSONObject taken = push(body);
                status = taken == null ? 400 : 200;
                answer = taken == null ? "{\"message\":\"not a target\"}" : taken.toString();
            } else {
                status = 404;
                answer = "{\"message\":\"unknown\"}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"message\":\"" + e.getMessage() + "\"}";
        }
        Reply.send(exchange, status, "application/json", answer);
    }
}
