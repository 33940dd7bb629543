package com.melvatia.sdk;

import android.util.Log;

/** The network SDK's log (tag "MNA"). Debug lines appear only in debug mode. */
public final class Logger {
    private static final String TAG = "MNA";

    private Logger() {
    }

    /** 1 in debug mode ({@link SdkConfig#debugMode}), else 0. */
    public static int getLevel() {
        return SdkConfig.debugMode ? 1 : 0;
    }

    public static void d(String msg) {
        if (getLevel() > 0) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
