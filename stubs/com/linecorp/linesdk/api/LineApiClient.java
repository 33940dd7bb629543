package com.linecorp.linesdk.api;

/** Stand-in for the LINE Login SDK (a sign-in service; not served here): the API client of a channel. */
public interface LineApiClient {
    /**
     * Only logout here; the real client has many more calls.
     */
    void logout();
}
