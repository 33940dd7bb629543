/*
 * Reports events through a static reportEvent(String, HashMap, String, String) method on an
 * analytics class that is located by name at runtime using reflection. The class and the Method
 * are each looked up once and cached in static fields under double-checked locking. A failed
 * lookup leaves its field null, so the next call retries the lookup. A per-event channel string
 * set through setChannelConfig falls back to the "default" entry and then to an empty string, and
 * is passed as the third argument. The single instance comes from a holder class.
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntlReportChannel implements ReportChannel {
    private static String className = "com.fenvitix.api.analytics.INTLAnalytics";
    /**
     * Static caches are shared by every caller and stay null until a lookup succeeds.
     */
    private static Class<?> intlClass;
    private static Method reportMethod;
    /**
     * Maps an event type to the channel string sent with that event; the key "default" is used for
     * event types that have no entry.
     */
    private final ConcurrentHashMap<String, String> channels = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static IntlReportChannel instance = new IntlReportChannel();
    }

    public static IntlReportChannel getInstance() {
        return InstanceHolder.instance;
    }

    private Class<?> getIntlClass() {
        if (null == intlClass) {
            synchronized (this) {
                if (null == intlClass) {
                    try {
                        intlClass = Class.forName(className);
                        className = "com.fenvitix.api.analytics.INTLAnalytics";
                    } catch (Throwable ex) {
                        Logger.i("IntlReportChannel:::reportEvent ClassNotFoundException, msg:" + ex.getMessage());
                        return null;
                    }
                }
            }
        }
        return intlClass;
    }

    @Override
    public boolean isValid() {
        // Checks only that the class loads; a missing reportEvent method still yields true here,
        // and report then returns false.
        boolean valid = getIntlClass() != null;
        Logger.i("IntlReportChannel:::checkValid:" + valid);
        return valid;
    }

    private IntlReportChannel() {
    }

    @Override
    public boolean report(String eventType, Map<String, String> properties, boolean sync) {
        // A null map returns false before any reflection is done, so no class lookup happens for
        // it.
        if (null == properties) {
            return false;
        }

        Class<?> intlClass = getIntlClass();
        Method report = findReportMethod(intlClass);
        // The sync flag is not passed on. The result is true only when the reflective call
        // completes without throwing.
        return invokeReport(intlClass, report, eventType, properties);
    }

    public void setChannelConfig(String key, String value) {
        try {
            // String.valueOf turns a null key or value into the text "null", so ConcurrentHashMap
            // never sees a null and the entry is stored under "null".
            channels.put(String.valueOf(key), String.valueOf(value));
        } catch (Throwable e) {
            Logger.i("IntlReportChannel:::setIntlChannelsConfig exception:" + e.getMessage());
        }
    }

    private String getChannel(String eventType) {
        // A null event type is looked up under the empty-string key instead of failing the map
        // lookup.
        if (null == eventType) {
            eventType = "";
        }
        // With {"login":"A","default":"B"}, "login" gives "A" and "pay" gives "B"; if "default" is
        // missing, "pay" gives "".
        String targetChannel = channels.get(eventType);

        if (targetChannel == null) {
            targetChannel = channels.get("default");
        }

        if (targetChannel == null) {
            return "";
        }

        return targetChannel;
    }

    private boolean invokeReport(Class<?> intlClass, Method report, String eventType, Map<String, String> properties) {
        boolean success = false;
        if (null != report) {
            try {
                Object[] invokeParams = new Object[4];
                invokeParams[0] = eventType;
                // Copied into a HashMap because the method is looked up with a HashMap parameter,
                // while the caller may pass another Map type such as a ConcurrentHashMap.
                invokeParams[1] = new HashMap<>(properties);

                String tmpChannel = getChannel(eventType);

                invokeParams[2] = tmpChannel;

                invokeParams[3] = "";
                Logger.d("IntlReportChannel:::reportEvent:[" + eventType + "], intlChannels:[" + tmpChannel + "]");
                // Passing the Class object as the receiver works for a static method, whose
                // receiver argument Method.invoke ignores.
                report.invoke(intlClass, invokeParams);
                success = true;
            } catch (Throwable ex) {
                Logger.i("IntlReportChannel:::reportEvent call method exception:" + ex.getMessage());
            }
        }
        return success;
    }

    private Method findReportMethod(Class<?> intlClass) {
        if (null == intlClass) {
            return null;
        }
        if (null == reportMethod) {
            synchronized (this) {
                if (null == reportMethod) {
                    try {
                        // getMethod matches only a public method with exactly these four parameter
                        // types; on failure reportMethod stays null and report returns false.
                        Method report = intlClass.getMethod("reportEvent",
                                new Class[]{String.class, HashMap.class, String.class, String.class});
                        reportMethod = report;
                    } catch (Throwable ex) {
                        Logger.i("IntlReportChannel:::reportEvent no such method exception");
                    }
                }
            }
        }
        return reportMethod;
    }
}
