/*
 * Reports events to an SDK object obtained by reflection. loadInstance tries two fully qualified
 * class names in turn, calls the class's static getInstance(), and caches the result in a static
 * field. findReportMethod then resolves reportEvent(int, String, Map) on that object's class and
 * caches it as well. Both caches use double-checked locking and stay null after a failure, so
 * later calls retry. report chains these steps and returns whether the reflective call completed
 * without throwing.
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class TdmReportChannel implements ReportChannel {
    private static String tdmClassName = "com.tdatamaster.tdm.TDataMaster";
    /**
     * Holds the SDK object returned by getInstance(), which is separate from this channel's own
     * singleton in InstanceHolder.
     */
    private static Object instance;
    private static Method reportMethod;

    private static class InstanceHolder {
        private static TdmReportChannel instance = new TdmReportChannel();
    }

    public static TdmReportChannel getInstance() {
        return InstanceHolder.instance;
    }

    private Object loadInstance() {
        if (null == instance) {
            synchronized (this) {
                if (null == instance) {
                    Class<?> tdm = null;
                    try {
                        // The second name is tried only when this one is not found; if neither is
                        // found, null is returned and nothing is cached.
                        tdm = Class.forName("com.tencent.tdm.TDataMaster");
                        tdmClassName = "com.tencent.tdm.TDataMaster";
                    } catch (ClassNotFoundException ex) {
                        Logger.i("TdmReportChannel:::reportEvent ClassNotFoundException, will try ano, msg:" + ex.getMessage());

                        try {
                            tdm = Class.forName("com.tdatamaster.tdm.TDataMaster");
                            tdmClassName = "com.tdatamaster.tdm.TDataMaster";
                        } catch (ClassNotFoundException ex2) {
                            Logger.i("TdmReportChannel:::reportEvent ANO ClassNotFoundException, msg:" + ex2.getMessage());
                            return null;
                        }
                    }

                    try {
                        // getInstance() is looked up with no parameters and called with the Class
                        // as receiver, which works for a static method.
                        Method getInstance = tdm.getMethod("getInstance");

                        try {
                            // If this call throws, instance stays null, and the next call repeats
                            // the whole lookup, both class names included.
                            instance = getInstance.invoke(tdm);
                        } catch (Exception ex) {
                            Logger.i("TdmReportChannel:::reportEvent 1 call method exception:" + ex.getMessage());
                        }
                    } catch (Throwable ex) {
                        Logger.i("TdmReportChannel:::reportEvent 1 no such method exception");
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isValid() {
        // Valid means the SDK object was obtained; whether reportEvent exists is not checked here.
        boolean valid = loadInstance() != null;
        Logger.i("TdmReportChannel:::checkValid:" + valid);
        return valid;
    }

    private TdmReportChannel() {
    }

    @Override
    public boolean report(String eventType, Map<String, String> properties, boolean sync) {
        if (null == properties) {
            return false;
        }

        // A null instance makes findReportMethod return null, and invokeReport then returns false
        // without calling anything.
        Object instance = loadInstance();
        Method report = findReportMethod(instance);
        return invokeReport(instance, report, eventType, properties);
    }

    private boolean invokeReport(Object instance, Method report, String eventType, Map<String, String> properties) {
        boolean success = false;
        if (null != report) {
            try {
                // The first argument is a fixed int. The reporter's map is passed as the same
                // object, not copied as in the Intl channel.
                report.invoke(instance, 15014, eventType, properties);
                success = true;
            } catch (Throwable ex) {
                Logger.i("TdmReportChannel:::reportEvent call method exception:" + ex.getMessage());
            }
        }
        return success;
    }

    private Method findReportMethod(Object instance) {
        if (null == instance) {
            return null;
        }
        if (null == reportMethod) {
            synchronized (this) {
                if (null == reportMethod) {
                    Class<?> tdm = null;
                    try {
                        // The class is resolved again from the runtime class name of the cached
                        // object, which may be a subclass of the class loaded above.
                        tdm = Class.forName(instance.getClass().getName());
                    } catch (ClassNotFoundException ex) {
                        Logger.i("TdmReportChannel:::reportEvent ClassNotFoundException, msg:" + ex.getMessage());
                        return null;
                    }

                    try {
                        // The first parameter is the primitive int, so the lookup matches only a
                        // method that declares int, not Integer; the boxed value passed to invoke
                        // is unboxed to fit it.
                        Method report = tdm.getMethod("reportEvent", new Class[]{int.class, String.class, Map.class});
                        reportMethod = report;
                    } catch (Throwable ex) {
                        Logger.i("TdmReportChannel:::reportEvent no such method exception");
                    }
                }
            }
        }
        return reportMethod;
    }
}
