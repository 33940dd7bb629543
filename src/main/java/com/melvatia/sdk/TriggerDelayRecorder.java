package com.melvatia.sdk;

/** Keeps the trigger delays of the lag queries. */
public final class TriggerDelayRecorder {
    private static final TraceCollector collector = new TraceCollector();

    private TriggerDelayRecorder() {
    }

    public static void record(String triggerDelay) {
        collector.addDelay(triggerDelay);
        Logger.d("TriggerDelayRecorder: " + triggerDelay);
    }
}
