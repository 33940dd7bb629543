package com.melvatia.sdk;

/** Measures the delays of one game connection through an accelerator (ms, negative when not measured). */
public interface Forwarder {
    int getExportDelay(int conn, int localFd, int timeout);

    int getForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout);

    int getMatchForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout, String remoteAddr);

    String getServerIp();
}
