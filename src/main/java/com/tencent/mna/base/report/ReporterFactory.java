/*
 * Builds a reporter for a ReportType. GlobalState.getSendCount() picks the channel, NORMAL types
 * get a NormalReporter and every other type gets a DefaultReporter. The report switch, read from
 * ResConfig when it is overridden and otherwise from SwitchConfig, decides useReport.
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.GlobalState;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.ReportBuilder;
import com.melvatia.sdk.ResConfig;
import com.melvatia.sdk.SwitchConfig;

public class ReporterFactory {

    public static ReportBuilder createReporter(ReportType reportType) {
        return createReporter(reportType, GlobalState.getSendCount());
    }

    private static ReportBuilder createReporter(ReportType reportType, int sendCount) {
        ReportBuilder reporter;
        ReportChannel channel = null;

        // The channel is fixed when the reporter is created, so a later change in the send count
        // affects only reporters built after it.
        channel = selectChannel(sendCount);

        if (reportType == ReportType.NORMAL) {
            reporter = new NormalReporter(reportType, channel);
        } else {
            reporter = new DefaultReporter(reportType, channel);
        }

        // Any nonzero switch value enables reporting, negative values included; only 0 disables
        // it.
        reporter.setUseReport(getSwitch() != 0);

        return reporter;
    }

    private static int getSwitch() {
        return (ResConfig.isConfigOverridden()) ? (ResConfig.getConfigOverride()) : (SwitchConfig.getReportSwitch());
    }

    private static ReportChannel selectChannel(int sendCount) {
        ReportChannel channel;
        String channelName;

        // Values other than 1 and 2, such as 3 or -1, fall through to the default
        // BeaconReportChannel.
        switch (sendCount) {
            case 1:
                channel = TdmReportChannel.getInstance();
                channelName = "TDMaster";
                break;
            case 2:
                channel = IntlReportChannel.getInstance();
                channelName = "Intl";
                break;
            case 0:
            default:
                channel = BeaconReportChannel.getInstance();
                channelName = "beacon";
                break;
        }

        // The validity check runs only when enableFlag is set. Even an invalid channel is still
        // returned, so the problem shows only as a log line and a message, and sends through that
        // channel then return false.
        if (GlobalState.enableFlag) {
            if (!channel.isValid()) {
                Logger.d("Channel:::MNA check reportChannel inValid:" + channelName);
                AppContext.showMessage("MNA未检测到上报SDK:" + channelName);
            }
        }
        return channel;
    }
}
