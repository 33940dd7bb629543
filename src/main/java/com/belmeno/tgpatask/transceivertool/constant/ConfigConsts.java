/*
 * Constants the QoS code shares: the tag its log lines carry and the name of its record file.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public final class ConfigConsts {
    public static final String LOG_TAG = "QosService";
    /** The QoS record file, under the app's external files directory. */
    public static final String QOSLOCALFILE = "qos_record.json";

    private ConfigConsts() {
    }
}
