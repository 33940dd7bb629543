package com.facebook;

/** Stand-in for the Facebook SDK's log categories. */
public enum LoggingBehavior {
    /**
     * Only APP_EVENTS here; the real enum has more.
     */
    APP_EVENTS
}
