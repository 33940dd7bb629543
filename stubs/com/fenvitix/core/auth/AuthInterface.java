package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): what a sign-in plug-in offers. */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);

    int getAuthOverTime();
}
