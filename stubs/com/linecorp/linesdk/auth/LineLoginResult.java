package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): how a login ended, with the credential of a successful one. */
public class LineLoginResult {
    private final LineApiResponseCode code;
    private final LineCredential credential;

    LineLoginResult(LineApiResponseCode code, LineCredential credential) {
        this.code = code;
        this.credential = credential;
    }

    public LineApiResponseCode getResponseCode() {
        return code;
    }

    public LineCredential getLineCredential() {
        return credential;
    }
}
