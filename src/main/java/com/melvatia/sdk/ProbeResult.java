package com.melvatia.sdk;

import android.content.Context;

import com.tencent.mna.base.jni.MnaJniWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the control server sees of an aux network: asked over a socket bound to that network,
 * {"cmd":"probe","netId":n,"sdkver":...}, it answers {"errno":0,"outerIp":...,"outerPort":n,
 * "proxyIp":...,"proxyPort":n,"addrs":[...]}.
 */
class ProbeResult {
    /** The client's address as the server saw it. */
    String outerIp = "";
    /** The client's port as the server saw it. */
    int outerPort = 0;
    /** The tunnel proxy's address and port. */
    String proxyIp = "0.0.0.0";
    int proxyPort = 0;
    List<String> addresses = new ArrayList<>();

    /** 0, -116 the server can't be reached, -117 I/O error, -118 bad reply, or the server's negative errno. */
    int run(Context context, int fd, int netId) {
        Object handle = MnaJniWrapper.socketOf(fd);
        if (!(handle instanceof Socket)) {
            return -116;
        }
        Socket socket = (Socket) handle;
        try {
            String host = HostUtils.resolveHost(SdkConfig.controlHost, netId);
            socket.connect(new InetSocketAddress(host, SdkConfig.controlPort), 3000);
        } catch (Exception e) {
            Logger.e("ProbeResult connect failed: " + e);
            return -116;
        }
        String reply;
        try {
            JSONObject req = new JSONObject().put("cmd", "probe").put("netId", netId).put("sdkver", SdkConfig.getSdkVersion());
            socket.getOutputStream().write((req + "\n").getBytes(StandardCharsets.UTF_8));
            reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (Exception e) {
            Logger.e("ProbeResult I/O failed: " + e);
            return -117;
        }
        try {
            JSONObject json = new JSONObject(reply);
            int errno = json.getInt("errno");
            if (errno != 0) {
                return -Math.abs(errno);
            }
            outerIp = json.getString("outerIp");
            outerPort = json.getInt("outerPort");
            proxyIp = json.getString("proxyIp");
            proxyPort = json.getInt("proxyPort");
            JSONArray addrs = json.getJSONArray("addrs");
            for (int i = 0; i < addrs.length(); i++) {
                addresses.add(addrs.getString(i));
            }
            return 0;
        } catch (Exception e) {
            Logger.e("ProbeResult bad reply: " + reply);
            return -118;
        }
    }
}
