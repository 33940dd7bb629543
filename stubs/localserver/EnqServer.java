package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the QoS service's servers (the security token URL and the enq endpoints), on
 * HTTPS at 127.0.0.1. It keeps the tokens it issued and the live QoS instances with their expiry,
 * and answers each request from that state. The ping-monitor policy is given to its constructor.
 */
public class EnqServer {
    private final HttpsServer server;
    private final Set<String> tokens = new HashSet<>();
    /** instance id -> {ip, qosType, expiresAt (ms)} */
    private final Map<String, JSONObject> instances = new HashMap<>();
    /** Each request as "path body", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final int monitorDuration;
    private final int monitorFreq;
    private final boolean openPingMonitor;
    private int seq;

    public EnqServer(boolean openPingMonitor, int monitorDuration, int monitorFreq) throws Exception {
        this.openPingMonitor = openPingMonitor;
        this.monitorDuration = monitorDuration;
        this.monitorFreq = monitorFreq;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, as the app's base config takes it. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int liveInstances() {
        int live = 0;
        for (JSONObject instance : instances.values()) {
            if (instance.optLong("expiresAt") > System.currentTimeMillis()) {
                live++;
            }
        }
        return live;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(path + " " + body);
            switch (path) {
                case "/token":
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    answer = new JSONObject().put("result", token).toString();
                    break;
                case "/enq/startQos":
                    answer = start(new JSONObject(body));
                    break;
                case "/enq/queryQos":
                case "/enq/stopQos":
                    answer = queryOrStop(new JSONObject(body), path.endsWith("stopQos"));
                    break;
                default:
                    status = 404;
                    answer = "{}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        Reply.send(exchange, status, "application/json", answer);
    }

    private String start(JSONObject req) throws Exception {
        JSONArray ips = req.getJSONArray("ip");
        if (ips.length() == 0) {
            throw new IllegalArgumentException("no ip");
        }
        String qosType = req.getString("qosType");
        if (qosType.equals("ctcc4G") && !tokens.contains(req.optString("securityToken"))) {
            return new JSONObject().put("code", 1).put("msg", "bad security token").toString();
        }
        String durationStr = req.getJSONArray("duration").optString(0, "");
        int duration = durationStr.isEmpty() ? 600 : Math.max(1, Math.min(3600, Integer.parseInt(durationStr)));
        JSONObject instanceIds = new JSONObject();
        for (int i = 0; i < ips.length(); i++) {
            String ip = ips.getString(i);
            if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
                throw new IllegalArgumentException("not IPv4: " + ip);
            }
            String id = UUID.randomUUID().toString();
            instances.put(id, new JSONObject().put("ip", ip).put("qosType", qosType)
                    .put("expiresAt", System.currentTimeMillis() + duration * 1000L));
            instanceIds.put(ip, id);
        }
        JSONObject data = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("tag", qosType + "-" + (++seq))
                .put("monitorDuration", monitorDuration).put("qosDuration", duration).put("monitorFreq", monitorFreq)
                .put("isOpenPingMonitor", openPingMonitor).put("referIp", ips).put("qosIpInstanceIdMap", instanceIds);
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private String queryOrStop(JSONObject req, boolean stop) throws Exception {
        JSONArray ids = req.getJSONArray("instanceId");
        JSONObject data = new JSONObject();
        boolean allKnown = true;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject instance = stop ? instances.remove(id) : instances.get(id);
            allKnown &= instance != null;
            data.put(id, instance == null ? "notfound"
                    : instance.getLong("expiresAt") > System.currentTimeMillis() ? "success" : "expired");
        }
        if (stop) {
            return new JSONObject().put("code", allKnown ? 0 : 1).toString();
        }
        return new JSONObject().put("code", 0).put("data", data).toString();
    }
}
