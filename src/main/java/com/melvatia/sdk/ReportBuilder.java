package com.melvatia.sdk;

/** One report event: its properties, then report(). */
public interface ReportBuilder {
    ReportBuilder put(String key, String value);

    void report();

    /** The properties as a JSON object. */
    String getContent();

    String getName();

    void setUseReport(boolean useReport);

    void setForceReport(boolean forceReport);

    /** Asks the channel to send at once (its sync flag). */
    void setRealtime(boolean realtime);
}
