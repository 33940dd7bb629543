package com.melvatia.sdk;

/** A route for game packets: connect it, send a socket's traffic through it, describe it. */
public interface RuleInfo {
    int send(int fd);

    String describe();

    int connect();
}
