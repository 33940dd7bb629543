/*
 * Gates both the recording and the sending of a report on two flags. put and appendProperty store
 * data when either useReport or forceReport is set, but report() sends only when useReport is set.
 * Subclasses supply the storage through putProperty and joinProperty, and the delivery through
 * send.
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.ReportBuilder;

abstract class AbstractReporter implements ReportBuilder {
    /**
     * Starts true, so a new reporter records and sends until setUseReport(false) is called;
     * ReporterFactory sets it from the configured switch right after construction.
     */
    private boolean useReport = true;
    private boolean forceReport = false;

    @Override
    public final ReportBuilder put(String key, String value) {
        if (isUseReport() || isForceReport()) {
            return putProperty(key, value);
        }
        return this;
    }

    public final ReportBuilder appendProperty(String key, String value, String separator) {
        if (isUseReport() || isForceReport()) {
            return joinProperty(key, value, separator);
        }
        return this;
    }

    @Override
    public void report() {
        // forceReport is not checked here: with useReport false and forceReport true, properties
        // are still kept but nothing is sent, and only a debug line is logged.
        boolean useReport = isUseReport();
        if (!useReport) {
            Logger.d("report event [" + this.getName() + "] failed for switch close");
            return;
        }

        Logger.i("report event [" + this.getName() + "]");
        send();
    }

    @Override
    public final void setForceReport(boolean forceReport) {
        this.forceReport = forceReport;
    }

    @Override
    public final void setUseReport(boolean useReport) {
        Logger.i("Reporter " + this.getName() + ", set usereport:" + useReport);
        this.useReport = useReport;
    }

    public final boolean isUseReport() {
        return this.useReport;
    }

    public final boolean isForceReport() {
        return forceReport;
    }

    abstract ReportBuilder putProperty(String key, String value);

    abstract ReportBuilder joinProperty(String key, String value, String separator);

    abstract void send();
}
