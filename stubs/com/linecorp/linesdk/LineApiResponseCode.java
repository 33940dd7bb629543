package com.linecorp.linesdk;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): how a login ended. */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
