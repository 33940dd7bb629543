package com.fenvitix.tools;

import android.content.Context;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): its preferences. */
public class PreferencesUtils {
    private static final String FILE = "INTL_PREFERENCES";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
