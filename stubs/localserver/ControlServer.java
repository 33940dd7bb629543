package localserver;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the network SDK's control server, on TCP at 127.0.0.1: one JSON line in, one out.
 * A config request ({"cmd":"config",...} with an appid) is answered with {"errno":0,"config":{...}}:
 * the values this server was given, plus the client's address as the server saw it
 * ("externalClientIp"). A probe ({"cmd":"probe",...}, sent over an aux network) is answered with
 * the client's address and port as the server saw them, the proxy of its config and the client's
 * address as the address to guard. Anything else gets errno 1 (unknown command) or 2 (no appid).
 */
public class ControlServer {
    private final ServerSocket server;
    private final Thread thread;
    /** The config values this server hands out; a test or example sets them. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Each request line, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public ControlServer() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "control-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the server, and returns once it no longer answers. */
    public void stop() throws Exception {
        server.close();
        thread.join(5000);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                received.add(line);
                JSONObject answer = new JSONObject();
                try {
                    JSONObject req = new JSONObject(line);
                    String peer = client.getInetAddress().getHostAddress();
                    if ("probe".equals(req.optString("cmd"))) {
                        answer.put("errno", 0).put("outerIp", peer).put("outerPort", client.getPort())
                                .put("proxyIp", config.getOrDefault("mainProxyIp", "0.0.0.0"))
                                .put("proxyPort", Integer.parseInt(config.getOrDefault("mainProxyPort", "0")))
                                .put("addrs", new org.json.JSONArray().put(peer));
                    } else if (!"config".equals(req.optString("cmd"))) {
                        answer.put("errno", 1);
                    } else if (req.optString("appid").isEmpty()) {
                        answer.put("errno", 2);
                    } else {
                        JSONObject values = new JSONObject(config);
                        values.put("externalClientIp", peer);
                        answer.put("errno", 0).put("config", values);
                    }
                } catch (Exception e) {
                    answer.put("errno", 1);
                }
                OutputStream out = client.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }
    }
}
