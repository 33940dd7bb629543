package com.fenvitix.foundation;

import android.util.Log;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): its log. */
public class INTLLog {
    private static final String TAG = "INTL";

    public static void i(String msg) { Log.i(TAG, msg); }
    public static void d(String msg) { Log.d(TAG, msg); }
    public static void w(String msg) { Log.w(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
}
