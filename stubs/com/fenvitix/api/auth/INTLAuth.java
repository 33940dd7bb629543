package com.fenvitix.api.auth;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): its sign-in module; the plug-ins' time-outs are their own defaults. */
public class INTLAuth {
    public static int getPluginAuthOverTime(String packageName, int defaultSeconds) {
        return defaultSeconds;
    }

    public static int getPluginWebAuthOverTime(int defaultSeconds) {
        return defaultSeconds;
    }
}
