package com.fenvitix.api.cutout;

import com.fenvitix.foundation.INTLLog;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): its display-cutout module, which keeps the observer it is given. */
public class INTLDisplayCutout {
    public static INTLCutoutObserver observer;

    public static void loadDisplayCutoutData() {
        INTLLog.i("INTLDisplayCutout: load cutout data");
    }

    public static void setCutoutObserver(INTLCutoutObserver cutoutObserver) {
        observer = cutoutObserver;
    }
}
