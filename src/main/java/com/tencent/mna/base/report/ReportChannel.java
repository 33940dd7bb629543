/*
 * The contract between reporters and a delivery target: callers check isValid, then send an event
 * id with string properties.
 */
package com.tencent.mna.base.report;

import java.util.Map;

/** Where report events go: an analytics SDK, when it is present. */
public interface ReportChannel {
    boolean isValid();

    boolean report(String eventType, Map<String, String> properties, boolean sync);
}
