/*
 * Holds, as one process-wide instance, the QoS setup the app supplies: the application context,
 * the base config with the enq host, and the control config with the QoS switch and settings. It
 * also holds the callback that receives each result as a JSON string. init must run before
 * refreshNetworkInfo, which reads the context to classify the active network into netaccesstype.
 * The setters replace whole config objects, so readers see either the old or the new config.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;

/**
 * The QoS service's start: the app hands in its context, the base config (the enq host) and the
 * control config (the QoS switch and settings), and registers the callback that gets each result.
 */
public class TransceiverManager {
    /** "4G", "5G", "3G", "2G", "WIFI", or "" when there is no connection; never null. */
    public volatile String netaccesstype = "";
    /**
     * Volatile, so a callback set on one thread is seen by the thread that delivers results. It
     * stays null until the app assigns it.
     */
    public volatile SignalPipeCallback signalPipeCallback;
    /**
     * Null until init; refreshNetworkInfo dereferences it, so it fails if called before init.
     */
    private Context appContext;
    private BaseConfig baseConfig;
    private ControlConfig controlConfig;

    /**
     * Receives each result as a JSON string; implementations may throw JSONException.
     */
    public interface SignalPipeCallback {
        void notifySystemInfo(String json) throws JSONException;
    }

    public static class BaseConfig {
        private final String host;

        /** host: the enq server as host[:port]. */
        public BaseConfig(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }

    /**
     * Pairs the QoS on/off switch with its settings; both are fixed at construction.
     */
    public static class ControlConfig {
        private final boolean qosAvailable;
        private final QosConfig qosConfig;

        public ControlConfig(boolean qosAvailable, QosConfig qosConfig) {
            this.qosAvailable = qosAvailable;
            this.qosConfig = qosConfig;
        }

        public boolean getQosAvailable() {
            return qosAvailable;
        }

        public QosConfig getQosConfig() {
            return qosConfig;
        }
    }

    public static class QosConfig {
        private final String securityTokenUrl;
        private final String qosType;
        private final boolean detect;
        private final int detectFreq;
        private final int detectDuration;
        private final int detectTimeout;

        /** qosType: "qCloud", "ctcc4G" or "cmcc4G"; detectFreq, detectDuration and detectTimeout in ms. */
        public QosConfig(String securityTokenUrl, String qosType, boolean detect, int detectFreq, int detectDuration, int detectTimeout) {
            this.securityTokenUrl = securityTokenUrl;
            this.qosType = qosType;
            this.detect = detect;
            this.detectFreq = detectFreq;
            this.detectDuration = detectDuration;
            this.detectTimeout = detectTimeout;
        }

        public String getSecurityTokenUrl() {
            return securityTokenUrl;
        }

        public String getQosType() {
            return qosType;
        }

        public boolean isDetect() {
            return detect;
        }

        public int getDetectFreq() {
            return detectFreq;
        }

        public int getDetectDuration() {
            return detectDuration;
        }

        public int getDetectTimeout() {
            return detectTimeout;
        }
    }

    /**
     * Loaded the first time getInstance is called; the JVM's class initialization makes INSTANCE
     * be created exactly once, even when threads race.
     */
    private static class Holder {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

    public static TransceiverManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Keeps the application context rather than the caller's, so an activity passed in is not
     * held.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public void setBaseConfig(BaseConfig baseConfig) {
        this.baseConfig = baseConfig;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    /**
     * Checks the cases in order: no network or not connected gives "", Wi-Fi gives "WIFI", mobile
     * is classified by generation, and any other type gives "". The result is written to the
     * volatile field so other threads read the latest value.
     */
    public void refreshNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netaccesstype = "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netaccesstype = "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int type;
            // getDataNetworkType can throw SecurityException without the phone-state permission.
            // The subtype of the active NetworkInfo is used in its place.
            try {
                type = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDataNetworkType();
            } catch (SecurityException e) {
                type = info.getSubtype();
            }
            netaccesstype = mobileGeneration(type);
        } else {
            netaccesstype = "";
        }
    }

    /**
     * Maps a TelephonyManager network type to a generation label. For example, NETWORK_TYPE_HSPAP
     * gives "3G" and NETWORK_TYPE_EDGE gives "2G", while any type not listed, including
     * NETWORK_TYPE_UNKNOWN, gives "".
     */
    private static String mobileGeneration(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE carrier aggregation
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            default:
                return "";
        }
    }
}
