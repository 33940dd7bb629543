/*
 * The shared receiver is registered at most once, under the class lock, for CONNECTIVITY_ACTION.
 * Each broadcast re-reads the network type. Only a change updates lastType and lastChangeTime,
 * refreshes lastCellInfo when location permission is held, and passes a fresh NetworkState
 * snapshot to every listener.
 */
package com.tencent.mna.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.Logger;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches connectivity changes once the first listener is added, and tells the listeners of each
 * change of network type.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetworkListener {
        /**
         * lastType receives the new type, the one onReceive has just read. The snapshot is taken
         * after the change.
         */
        void onChange(int lastType, CellNetworkUtils.NetworkState last);
    }

    private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    /**
     * Being a set, it registers the same listener only once even if it is added twice.
     * Copy-on-write lets onReceive iterate while listeners are added or removed.
     */
    private static final CopyOnWriteArraySet<NetworkListener> listeners = new CopyOnWriteArraySet<>();
    private static volatile long lastChangeTime = 0;
    /**
     * Only set, and only read, under the class lock in addListener. removeListener never
     * unregisters, so the receiver stays registered even with no listeners.
     */
    private static boolean registered;
    /** The last cell seen, "mcc_mnc_lac_ci". */
    public volatile String lastCellInfo = "-1_-1_-1_-1";
    private volatile int lastType = CellNetworkUtils.TYPE_UNKNOWN;

    public static NetworkChangeReceiver getInstance() {
        return INSTANCE;
    }

    /** The time (ms) of the last change of network type, 0 before any. */
    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    public static void addListener(NetworkListener listener) {
        // The listener is kept even when no context is available yet. Registration is retried on
        // the next addListener call.
        listeners.add(listener);
        synchronized (NetworkChangeReceiver.class) {
            Context context = AppContext.getContext();
            if (!registered && context != null) {
                // CONNECTIVITY_ACTION is a sticky broadcast. Seeding lastType first makes the
                // delivery right after registration match the current type, so it returns early
                // instead of notifying.
                INSTANCE.lastType = CellNetworkUtils.getNetworkType(context);
                context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;
            }
        }
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = CellNetworkUtils.getNetworkType(context);
        // A broadcast that keeps the same type, such as moving from one Wi-Fi network to another,
        // is dropped.
        if (type == lastType) {
            return;
        }
        Logger.i("NetworkChangeReceiver: network type " + lastType + " -> " + type);
        // Volatile because addListener may write this field from another thread.
        lastType = type;
        lastChangeTime = System.currentTimeMillis();
        // Without location permission, lastCellInfo keeps its previous value, which starts as
        // "-1_-1_-1_-1".
        if (PermissionUtils.hasLocationPermission(context)) {
            lastCellInfo = MobileSignalUtils.getCellInfo(context);
        }
        CellNetworkUtils.NetworkState state = CellNetworkUtils.getNetworkState(context);
        for (NetworkListener listener : listeners) {
            listener.onChange(type, state);
        }
    }
}
