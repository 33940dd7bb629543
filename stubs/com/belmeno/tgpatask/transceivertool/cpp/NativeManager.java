package com.belmeno.tgpatask.transceivertool.cpp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;

/**
 * Stand-in for the QoS service's native engine (a JNI library in the product). Its ping probes the
 * host with Java's own reachability check; that check cannot carry a payload, so the payload is
 * accepted and not sent.
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /** Probes host count times, intervalMs apart; answers {"host","count","rtt":[ms, or -1 when lost],"loss"}. */
    public String ping(String host, byte[] payload, int count, int intervalMs, int timeoutMs) throws Exception {
        InetAddress address = InetAddress.getByName(host);
        JSONArray rtt = new JSONArray();
        int loss = 0;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                Thread.sleep(intervalMs);
            }
            long start = System.nanoTime();
            if (address.isReachable(timeoutMs)) {
                rtt.put((System.nanoTime() - start) / 1000000);
            } else {
                rtt.put(-1);
                loss++;
            }
        }
        return new JSONObject().put("host", host).put("count", count).put("rtt", rtt).put("loss", loss).toString();
    }
}
