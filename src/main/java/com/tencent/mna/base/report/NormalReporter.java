/*
 * A DefaultReporter with no behaviour of its own. The package-private constructor means only code
 * in this package can create one.
 */
package com.tencent.mna.base.report;

public class NormalReporter extends DefaultReporter {
    NormalReporter(ReportType eventType, ReportChannel channel) {
        super(eventType, channel);
    }
}
