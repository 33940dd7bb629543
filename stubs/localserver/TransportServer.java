package localserver;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the network SDK's transport server (UDP, 127.0.0.1). It keeps the messages it
 * receives; an auth message (accel 400) is answered "0" when its user id is one this server
 * knows, else "-9001" (auth refused).
 */
public class TransportServer extends UdpServer {
    public final Set<Integer> knownUsers = ConcurrentHashMap.newKeySet();

    public TransportServer() throws Exception {
    }

    @Override
    protected String answer(String datagram) throws Exception {
        JSONObject message = new JSONObject(datagram);
        if (message.optInt("accel") != 400) {
            return null;
        }
        return knownUsers.contains(message.getInt("uid")) ? "0" : "-9001";
    }
}
