package com.melvatia.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The network SDK's threads: a shared pool, a serial queue, the ping and info queues, and the main thread. */
public final class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> daemon(r, "mna-pool"));
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(r -> daemon(r, "mna-serial"));
    private static final ExecutorService PING = Executors.newSingleThreadExecutor(r -> daemon(r, "mna-ping"));
    private static final ExecutorService INFO = Executors.newSingleThreadExecutor(r -> daemon(r, "mna-info"));
    private static Handler mainHandler;

    private TaskExecutor() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    /** Runs tasks one after another, in the order they were posted. */
    public static void post(Runnable task) {
        SERIAL.execute(task);
    }

    public static void executePingTask(Runnable task) {
        PING.execute(task);
    }

    public static void executeInfoTask(Runnable task) {
        INFO.execute(task);
    }

    /** Runs the task on the main thread. */
    public static synchronized void postCallback(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
