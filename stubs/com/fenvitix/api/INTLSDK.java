package com.fenvitix.api;

import android.app.Activity;

import com.fenvitix.foundation.INTLLog;

/**
 * Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not
 * rebuilt here): the game's activity, which the host's example sets. Like the core, it loads the
 * core's native library (here the small C stand-in stubs/native/intl_core.c, built into
 * libintlcore on java.library.path) that INTLTools' native methods live in.
 */
public class INTLSDK {
    private static Activity activity;

    static {
        try {
            System.loadLibrary("intlcore");
        } catch (Throwable t) {
            INTLLog.e("INTLSDK: no native core: " + t);
        }
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity getActivityCur() {
        return activity;
    }
}
