package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): a permission the login asks for. */
public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");
    public static final Scope OC_EMAIL = new Scope("email");
    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    /** Known codes: profile, openid and email; another throws IllegalArgumentException. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<>();
        for (String code : codes) {
            Scope scope = null;
            for (Scope known : new Scope[]{PROFILE, OPENID_CONNECT, OC_EMAIL}) {
                if (known.code.equals(code.trim())) {
                    scope = known;
                }
            }
            if (scope == null) {
                throw new IllegalArgumentException("unknown scope: " + code);
            }
            scopes.add(scope);
        }
        return scopes;
    }

    @Override
    public String toString() {
        return code;
    }
}
