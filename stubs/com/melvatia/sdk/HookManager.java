package com.melvatia.sdk;

/**
 * Stand-in for the native hooks that route the game socket's select and close calls through the
 * accelerator's engine. No native engine is here: no hook is set, and the accelerator goes on
 * without it.
 */
public class HookManager {
    public static boolean hookSelect(String serverIp, long selectPtr) {
        return false;
    }

    public static boolean hookClose(String serverIp, long closePtr) {
        return false;
    }

    public static void unhookSelect() {
    }

    public static void unhookClose() {
    }
}
