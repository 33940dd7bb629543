package com.tencent.mna.base.jni;

import org.json.JSONObject;

/**
 * Stand-in for the native multi-channel acceleration engine. No game traffic is routed: it keeps
 * the settings it is given and describes them in getMcStatistics; it has no native functions (all
 * pointers are 0) and measures no delay (-1).
 */
public final class McJniWrapper {
    private static final JSONObject state = new JSONObject();

    private McJniWrapper() {
    }

    private static synchronized void keep(String key, Object value) {
        try {
            state.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public static int updateProxyIp(String mainIp, int mainPort, String backupIp, int backupPort, int devKey) {
        keep("proxy", mainIp + ":" + mainPort + "," + backupIp + ":" + backupPort);
        keep("devKey", devKey);
        return 0;
    }

    public static long getMcSendToPtr() { return 0L; }
    public static long getMcRecvFromPtr() { return 0L; }
    public static long getMcSendMsgPtr() { return 0L; }
    public static long getMcRecvMsgPtr() { return 0L; }
    public static long getMcConnectPtr() { return 0L; }
    public static long getMcSendPtr() { return 0L; }
    public static long getMcRecvPtr() { return 0L; }
    public static long getMcSelectPtr() { return 0L; }
    public static long getMcClosePtr() { return 0L; }

    public static void prepareExport(String ip, int port, boolean flag) {
        keep("export", ip + ":" + port);
    }

    public static void setFlowSavingEnabled(boolean enabled) {
        keep("flowSaving", enabled);
    }

    public static void setFlowSavingSpeedIp(String ip, int port) {
        keep("flowSavingIp", ip + ":" + port);
    }

    public static void setFlowSavingConfig(int threshold, int interval, int limit, String reserved, String extra) {
        keep("flowSavingConfig", threshold + "_" + interval + "_" + limit);
    }

    public static int prepare(int protoVersion, String proxyIp, int proxyPort, String secondIp, int secondPort, int devKey,
                              int setId, String serverIp, int serverPort, boolean isCloudGame) {
        keep("prepared", serverIp + ":" + serverPort + " via " + proxyIp + ":" + proxyPort);
        return 0;
    }

    public static void prepareThirdChannel(boolean enabled) {
        keep("thirdChannel", enabled);
    }

    public static void setMainTunnelEnable(boolean enabled) {
        keep("mainTunnel", enabled);
    }

    public static void setVpnIp(String ip) {
        keep("vpnIp", ip);
    }

    public static int endMcSpeed() {
        keep("prepared", "");
        return 0;
    }

    public static int getExportDelay(int conn, int localFd, int timeout) { return -1; }

    public static int getForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout) { return -1; }

    public static int getMatchForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout, String remoteAddr) {
        return -1;
    }

    public static synchronized String getMcStatistics() {
        return state.toString();
    }

    public static String getMcFlowSavingResult() {
        return "";
    }
}
