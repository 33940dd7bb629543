/*
 * Measures a host's reachability with repeated native pings on a single-thread scheduler, and
 * reports a summary when the run ends. startMonitor first stops any earlier run, which reports
 * that run. Each tick probes once, adds to the shared counters under the object's lock and tells
 * the listener. The run ends when a tick finds the deadline passed or when stopMonitor is called,
 * and that call makes the one qosPingMonitor report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Pings a QoS host every freqMs on its own thread for durationSec, then reports what it saw. */
public class PingMonitor {
    public interface Listener {
        /** rttMs is -1 for a lost probe. */
        void onPing(String host, int rttMs);
    }

    private ScheduledExecutorService executor;
    private String host;
    private String tag;
    private int sent;
    private int lost;
    private long rttSum;

    public synchronized void startMonitor(String host, int durationSec, int freqMs, String tag, Listener listener) {
        stopMonitor();
        this.host = host;
        this.tag = tag;
        // durationSec is widened to long before the multiply, so large durations don't overflow
        // int; a duration of 0 makes the first tick end the run.
        final long end = System.currentTimeMillis() + durationSec * 1000L;
        final ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
        executor = ex;
        // Ticks start at once and then run freqMs apart, counted from the end of each tick, so a
        // slow probe delays the next one.
        ex.scheduleWithFixedDelay(() -> {
            if (System.currentTimeMillis() >= end) {
                stopMonitor();
                return;
            }
            int rtt = -1;
            try {
                // Any failure, from the native call or from a reply without an "rtt" array, leaves
                // rtt at -1, so the probe counts as lost.
                String ret = NativeManager.getInstance().ping(host, "123456789012345678".getBytes(), 1, freqMs, Math.min(freqMs, 1000));
                rtt = new JSONObject(ret).getJSONArray("rtt").getInt(0);
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "pingMonitor " + host + ": " + e);
            }
            synchronized (PingMonitor.this) {
                // A tick that finishes after stopMonitor, or after a newer startMonitor replaced
                // the executor, is dropped and counted nowhere.
                if (executor != ex) {
                    return;
                }
                sent++;
                if (rtt < 0) {
                    lost++;
                } else {
                    rttSum += rtt;
                }
            }
            // The listener is called outside the lock, on the scheduler thread.
            if (listener != null) {
                listener.onPing(host, rtt);
            }
        }, 0, freqMs, TimeUnit.MILLISECONDS);
    }

    /** Stops the probes and reports them; does nothing when no monitor runs. */
    public synchronized void stopMonitor() {
        if (executor == null) {
            return;
        }
        executor.shutdownNow();
        executor = null;
        HashMap<String, String> data = new HashMap<>();
        data.put("host", host);
        data.put("tag", tag);
        data.put("sent", String.valueOf(sent));
        data.put("lost", String.valueOf(lost));
        // Averages over the answered probes only, in whole milliseconds: 5 sent, 1 lost and rttSum
        // 200 give 200 / 4 = 50; when every probe is lost the value is -1.
        data.put("avgRtt", String.valueOf(sent > lost ? rttSum / (sent - lost) : -1));
        ReportBase.report("qosPingMonitor", data);
    }
}
