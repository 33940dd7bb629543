package com.linecorp.linesdk;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): an access token. */
public class LineAccessToken {
    private final String token;

    public LineAccessToken(String token) {
        this.token = token;
    }

    public String getTokenString() {
        return token;
    }
}
