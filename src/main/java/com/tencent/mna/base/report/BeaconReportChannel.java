/*
 * A singleton ReportChannel that always reports itself invalid and never delivers an event. It
 * only writes log lines.
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.Logger;

import java.util.Map;

/**
 * The default channel. It names no analytics SDK to reach, so it is never valid: an event sent
 * through it is only logged by the reporter.
 */
public class BeaconReportChannel implements ReportChannel {
    /**
     * Holder idiom: the JVM creates the instance lazily, on the first getInstance call, and only
     * once, with no explicit locking.
     */
    private static class InstanceHolder {
        private static final BeaconReportChannel instance = new BeaconReportChannel();
    }

    public static BeaconReportChannel getInstance() {
        return InstanceHolder.instance;
    }

    private BeaconReportChannel() {
    }

    @Override
    public boolean isValid() {
        Logger.i("BeaconReportChannel:::checkValid:false");
        return false;
    }

    @Override
    public boolean report(String eventType, Map<String, String> properties, boolean sync) {
        // A null property map skips the log line. Either way the result is false, so every send
        // through this channel fails.
        if (null != properties) {
            Logger.i("BeaconReportChannel:::reportEvent:[" + eventType + "] has no target");
        }
        return false;
    }
}
