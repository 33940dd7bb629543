package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Stand-in for the LINE Login SDK (a sign-in service; not served here). The login intent carries the channel id and the scopes; the LINE side (here the host's
 * example or a test) answers with an intent holding EXTRA_RESPONSE_CODE (a LineApiResponseCode
 * name) and, for a success, EXTRA_ACCESS_TOKEN.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    /**
     * The LINE SDK's intent opens the SDK's own login activity; this stub's intent names only the
     * ACTION_LOGIN action, so whatever answers it must set EXTRA_RESPONSE_CODE itself.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is required");
        }
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId).putExtra(EXTRA_SCOPES, String.valueOf(params.scopes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_RESPONSE_CODE) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra(EXTRA_RESPONSE_CODE));
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        LineCredential credential = code == LineApiResponseCode.SUCCESS && token != null
                ? new LineCredential(new LineAccessToken(token)) : null;
        return new LineLoginResult(code, credential);
    }
}
