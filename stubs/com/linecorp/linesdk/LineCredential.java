package com.linecorp.linesdk;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): a signed-in user's credential. */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
