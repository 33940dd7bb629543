/*
 * Reads the LINE settings from INTLConfig and keeps one shared LineApiClient built from them.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

/** The LINE channel of INTLConfig.ini and its API client. */
public class LineUtil {
    /**
     * Null until initialize succeeds; a later successful call replaces it.
     */
    public static LineApiClient lineApiClient;

    /** Makes the client of the configured channel; without LINE_CHANNEL_ID there is none. */
    public static void initialize(String seqID) {
        String channelId = getLineChannelID();
        // An empty id stops here and leaves any earlier client in place.
        if (channelId.isEmpty()) {
            INTLLog.e("[ " + seqID + " ] LINE_CHANNEL_ID is missing in INTLConfig.ini");
            return;
        }
        // The application context is used, so the client does not hold the activity.
        lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity().getApplicationContext(), channelId).build();
    }

    public static boolean checkSDKVersionIsEnable() {
        return INTLConfig.getConfig("LINE_CHECK_SDK_VERSION_ENABLE", false);
    }

    public static String getLineChannelID() {
        return INTLConfig.getConfig("LINE_CHANNEL_ID", "");
    }
}
