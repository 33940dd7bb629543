package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK (a sign-in and ad service whose real SDK reaches its servers): it only keeps its settings. */
public final class FacebookSdk {
    private static boolean initialized;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Ignored here, unlike the real SDK, which enables this category.
     */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
