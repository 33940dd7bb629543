/*
 * Starts GTSDK at most once at a time and tells every caller the outcome. The first caller that
 * finds the SDK not ready sets starting and runs GTSDK.INIT on the UI thread, and callers that
 * arrive meanwhile are only queued. finish then records the result and calls every queued
 * callback.
 */
package com.fenvitix.manager;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;

/** Starts the game SDK once for the VNG plug-ins; callers that come while it starts wait for its answer. */
public class VNGInitManager {
    public interface IVNGInitStatusCallback {
        void onInitSuccess();

        void onInitFailed(int code, String errorMessage);
    }

    private static final VNGInitManager INSTANCE = new VNGInitManager();
    private final List<IVNGInitStatusCallback> waiting = new ArrayList<>();
    private boolean initialized;
    private boolean starting;

    public static VNGInitManager getSingleInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasInitialed() {
        // GTSDK.shared being set counts as started, even when this class never ran the start
        // itself.
        return initialized || GTSDK.shared != null;
    }

    public void judgeSdkInitStatus(String extra, IVNGInitStatusCallback callback) {
        boolean ready;
        synchronized (this) {
            // While a start is running the SDK is never reported ready, so no caller can skip
            // ahead of the queue.
            ready = !starting && hasInitialed();
            if (!ready) {
                waiting.add(callback);
                if (starting) {
                    return;
                }
                starting = true;
            }
        }
        if (ready) {
            callback.onInitSuccess();
            return;
        }
        final Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            // With no activity, every queued caller fails at once with code -1.
            finish(false, -1, "no activity");
            return;
        }
        INTLLog.i("VNGInitManager: starting the game SDK (" + extra + ")");
        activity.runOnUiThread(() -> {
            try {
                GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
                    @Override
                    public void onComplete() {
                        finish(true, 0, "");
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        finish(false, errorCode, message);
                    }
                });
            } catch (RuntimeException e) {
                finish(false, -1, e.getMessage());
            }
        });
    }

    /**
     * A failure leaves both initialized and starting false, so the next judgeSdkInitStatus tries
     * again.
     */
    private void finish(boolean success, int code, String message) {
        List<IVNGInitStatusCallback> callbacks;
        synchronized (this) {
            initialized = success;
            starting = false;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Callbacks run outside the lock, on whatever thread finished the start, so one may call
        // judgeSdkInitStatus again without blocking other threads.
        for (IVNGInitStatusCallback callback : callbacks) {
            if (success) {
                callback.onInitSuccess();
            } else {
                callback.onInitFailed(code, message);
            }
        }
    }
}
