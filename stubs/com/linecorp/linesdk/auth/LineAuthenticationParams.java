package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): what a login asks for. */
public class LineAuthenticationParams {
    final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    /**
     * Only scopes can be set here; the LINE SDK's builder also takes a nonce, a bot prompt option
     * and a UI locale.
     */
    public static class Builder {
        private List<Scope> scopes;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
