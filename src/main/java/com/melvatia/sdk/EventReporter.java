package com.melvatia.sdk;

import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;

/** Reports the SDK's own errors. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void reportError(int errCode, String errMsg) {
        ReporterFactory.createReporter(ReportType.NORMAL)
                .put("errcode", String.valueOf(errCode))
                .put("errmsg", CommonUtils.truncateTo256(String.valueOf(errMsg)))
                .put("openid", GlobalState.openId)
                .put("mnaver", SdkConfig.getSdkVersion())
                .report();
    }
}
