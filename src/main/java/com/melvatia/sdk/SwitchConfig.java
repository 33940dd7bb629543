package com.melvatia.sdk;

/** Local switches. Reports are on unless switched off. */
public final class SwitchConfig {
    public static volatile int reportSwitch = 1;

    private SwitchConfig() {
    }

    public static int getReportSwitch() {
        return reportSwitch;
    }
}
