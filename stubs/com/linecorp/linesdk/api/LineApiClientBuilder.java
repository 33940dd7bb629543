package com.linecorp.linesdk.api;

import android.content.Context;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): makes a channel's client; its logout reaches no server. */
public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return () -> { };
    }
}
