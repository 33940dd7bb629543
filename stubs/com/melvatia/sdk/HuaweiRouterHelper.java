package com.melvatia.sdk;

import android.content.Context;

/**
 * Stand-in for the Huawei router that the lag diagnosis can ask to gather its logs. No router API
 * can be had here, so collectLogs answers -1 and the router info stays empty.
 */
public class HuaweiRouterHelper {
    public static class RouterInfo {
        public int marker;
        public String info = "";

        public RouterInfo() {
        }

        public String getInfo() {
            return info;
        }
    }

    /** -1: no router API on this device. */
    public static int collectLogs(Context context, int marker, String action) {
        Logger.i("HuaweiRouterHelper: no router API for " + action);
        return -1;
    }
}
