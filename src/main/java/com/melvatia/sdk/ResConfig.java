package com.melvatia.sdk;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud-control config, fetched from the control server (SdkConfig.controlHost:controlPort):
 * one JSON line is sent, {"cmd":"config",...}, and one comes back, {"errno":0,"config":{...}}.
 * Each value is kept as text under its getter's name without get/is
 * (getKartinMaxNum reads "kartinMaxNum"); a getter gives its default while the config has no such
 * value. String getters never give null.
 */
public final class ResConfig {
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    /** The result of the last config fetch: 0, or its error code. */
    public static volatile int ctlErrorNo = 0;
    private static volatile String linkKey = "";

    private ResConfig() {
    }

    /** Sent as "linkKey" with the next config request. */
    public static void setLinkKey(String key) {
        linkKey = key;
    }

    /**
     * Fetches the config for this network and replaces the whole config with it. Gives 0, 1 when
     * the server can't be reached, 2 for an I/O error, 3 for a bad reply, or the server's errno.
     */
    public static int checkNetInfo(String localIp, NetInfo netInfo) {
        int ret;
        try (Socket socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(SdkConfig.controlHost, SdkConfig.controlPort), 3000);
                socket.setSoTimeout(5000);
            } catch (Exception e) {
                Logger.e("ResConfig:::checkNetInfo connect failed: " + e);
                return ctlErrorNo = 1;
            }
            String reply;
            try {
                JSONObject req = new JSONObject().put("cmd", "config").put("cfgver", SdkConfig.configVersion)
                        .put("sdkver", SdkConfig.getSdkVersion()).put("appid", GlobalState.buildTag)
                        .put("openid", GlobalState.openId).put("localIp", localIp).put("vpnIp", netInfo.vpnIp)
                        .put("net", netInfo.networkType).put("linkKey", linkKey);
                OutputStream out = socket.getOutputStream();
                out.write((req + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            } catch (Exception e) {
                Logger.e("ResConfig:::checkNetInfo I/O failed: " + e);
                return ctlErrorNo = 2;
            }
            try {
                JSONObject json = new JSONObject(reply);
                ret = json.getInt("errno");
                if (ret == 0) {
                    JSONObject config = json.getJSONObject("config");
                    Map<String, String> fetched = new HashMap<>();
                    for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, config.getString(key));
                    }
                    values.clear();
                    values.putAll(fetched);
                }
            } catch (Exception e) {
                Logger.e("ResConfig:::checkNetInfo bad reply: " + reply);
                ret = 3;
            }
        } catch (Exception e) {
            ret = 2;
        }
        Logger.i("ResConfig:::checkNetInfo result:" + ret);
        return ctlErrorNo = ret;
    }

    private static String str(String key, String def) {
        String v = values.get(key);
        return v == null ? def : v;
    }

    private static int num(String key, int def) {
        try {
            return Integer.parseInt(values.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long num(String key, long def) {
        try {
            return Long.parseLong(values.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static List<String> list(String key, String def) {
        return new ArrayList<>(Arrays.asList(str(key, def).split("\\s*,\\s*")));
    }

    public static int getKartinMaxNum() { return num("kartinMaxNum", 10); }
    public static int getBackgroundKartinMaxNum() { return num("backgroundKartinMaxNum", 10); }
    public static int getKartinMinIntervalSeconds() { return num("kartinMinIntervalSeconds", 60); }
    public static int getKartinReportImmediately() { return num("kartinReportImmediately", 0); }
    public static int getTraceUseCache() { return num("traceUseCache", 1); }
    public static int getTracePingCount() { return num("tracePingCount", 0); }
    public static int getTraceMaxHops() { return num("traceMaxHops", 30); }
    public static String getTraceTargetMode() { return str("traceTargetMode", ""); }
    public static int getPingCount() { return num("pingCount", 3); }
    public static String getDiagnoseSpeedIp() { return str("diagnoseSpeedIp", ""); }
    public static String getDiagnoseSpeedDomain() { return str("diagnoseSpeedDomain", ""); }
    public static int getDiagnoseSpeedPort() { return num("diagnoseSpeedPort", 0); }
    /** "count_timeoutMs" */
    public static String getClockSyncConfig() { return str("clockSyncConfig", "3_500"); }
    public static int getDelayDetailMode() { return num("delayDetailMode", 3); }
    public static int getDelayDetailTimeout() { return num("delayDetailTimeout", 1000); }
    public static int getHuaweiRouterLogSwitch() { return num("huaweiRouterLogSwitch", 0); }
    public static boolean isTriggerDelayRecordEnabled() { return num("triggerDelayRecordEnabled", 0) != 0; }
    public static int getCtlWifiInfo() { return num("ctlWifiInfo", 0); }
    /** The client's public IP as the control server saw it. */
    public static String getExternalClientIp() { return str("externalClientIp", ""); }
    public static int getPingReportMax() { return num("pingReportMax", 20); }
    public static String getGatewayConfig() { return str("gatewayConfig", ""); }
    public static boolean getDevIdConfig() { return num("devIdConfig", 0) != 0; }
    public static String getDevStrKey() { return str("devStrKey", ""); }
    public static int getDevKey() { return num("devKey", 0); }
    public static String getMainProxyIp() { return str("mainProxyIp", "0.0.0.0"); }
    public static int getMainProxyPort() { return num("mainProxyPort", 0); }
    public static String getBackupProxyIp() { return str("backupProxyIp", "0.0.0.0"); }
    public static int getBackupProxyPort() { return num("backupProxyPort", 0); }
    public static int getProtoVersion() { return num("protoVersion", 0); }
    public static boolean isControlEnabled(int bindType) { return list("controlEnabled", "").contains(String.valueOf(bindType)); }
    public static String getFlowSavingIp() { return str("flowSavingIp", "0.0.0.0"); }
    public static int getFlowSavingPort() { return num("flowSavingPort", 0); }
    public static int getFlowSavingThreshold() { return num("flowSavingThreshold", 0); }
    public static int getFlowSavingInterval() { return num("flowSavingInterval", 0); }
    public static int getFlowSavingLimit() { return num("flowSavingLimit", 0); }
    public static String getFlowSavingExtra(int bindType) { return str("flowSavingExtra_" + bindType, ""); }
    public static int getUse3w() { return num("use3w", 0); }
    public static List<String> getBindTypes() { return list("bindTypes", "0,1,2,3,4,5,6,7,8"); }
    public static int getMaxOneLoopTimeout() { return num("maxOneLoopTimeout", 0); }
    public static int getRetryCount() { return num("retryCount", 0); }
    public static long getOneTransMask() { return num("oneTransMask", -1L); }
    public static long getTwoPlusTransMask() { return num("twoPlusTransMask", -1L); }
    /** "clientHost:clientPort_serverHost:serverPort" */
    public static String getTransportServerConfig() { return str("transportServerConfig", ""); }
    public static String getTransportExtra() { return str("transportExtra", ""); }
    public static String getCellConfigKey() { return str("cellConfigKey", ""); }
    public static boolean isConfigOverridden() { return values.containsKey("configOverride"); }
    public static int getConfigOverride() { return num("configOverride", 0); }
    public static int getAuxWifiBandSwitch() { return num("auxWifiBandSwitch", 0); }
}
