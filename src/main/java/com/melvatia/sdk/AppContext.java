/*
 * Holds the SDK's process-wide state in volatile static fields, so any thread sees the latest
 * values. init stores the application context and the start time, works out the local IP at once
 * and hands a network check to TaskExecutor. The observers are plain slots the game may set at any
 * time.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mna.ConnectionInfoObserver;
import com.tencent.mna.PingObserver;
import com.tencent.mna.base.utils.CellNetworkUtils;

/** The network SDK's start: the game calls init(context) once, and sets the observers it wants told. */
public final class AppContext {
    private static volatile Context context;
    private static volatile boolean initialized;
    private static volatile long initTime;
    private static volatile PingObserver pingObserver;
    private static volatile ConnectionInfoObserver connectionInfoObserver;

    private AppContext() {
    }

    public static void init(Context ctx) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held after it ends.
        context = ctx.getApplicationContext();
        initTime = System.currentTimeMillis();
        initialized = true;
        GlobalState.setLocalIp(CellNetworkUtils.getLocalIpInfo(context).getLocalIp(CellNetworkUtils.getNetworkType(context)));
        // The lambda uses this local copy, so the check runs with this init's context even if init
        // is called again.
        final Context app = context;
        TaskExecutor.execute(() -> ResConfig.checkNetInfo(GlobalState.getLocalIp(), NetInfo.obtain(app)));
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static PingObserver getPingObserver() {
        return pingObserver;
    }

    public static void setPingObserver(PingObserver observer) {
        pingObserver = observer;
    }

    public static ConnectionInfoObserver getConnectionInfoObserver() {
        return connectionInfoObserver;
    }

    public static void setConnectionInfoObserver(ConnectionInfoObserver observer) {
        connectionInfoObserver = observer;
    }

    /** A notice for the game's developers: logged, and shown as a toast. */
    public static void showMessage(final String msg) {
        Logger.e(msg);
        // Before init there is no context, so the message is only logged.
        final Context ctx = context;
        if (ctx != null) {
            TaskExecutor.postCallback(() -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show());
        }
    }
}
