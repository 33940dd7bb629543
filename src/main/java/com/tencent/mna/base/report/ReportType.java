/*
 * Maps each report event to the id that is sent and a realTime flag. All three constants set
 * realTime to false.
 */
package com.tencent.mna.base.report;

/** The report events: each name is the event id the channel gets. */
public enum ReportType {
    NORMAL("normal", false),
    PING("ino_ping_p", false),
    PRECISE_KARTIN("precise_kartin", false);

    /**
     * Enum.name() still returns the Java constant name, for example NORMAL, while getName()
     * returns this field, for example "normal".
     */
    private final String name;
    private final boolean realTime;

    ReportType(String name, boolean realTime) {
        this.name = name;
        this.realTime = realTime;
    }

    public String getName() {
        return name;
    }

    public boolean isRealTime() {
        return realTime;
    }
}
