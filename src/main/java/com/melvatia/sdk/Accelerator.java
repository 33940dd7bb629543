/*
 * The operations an accelerator exposes: start and end, startSpeed for a server and player, a
 * forwarder per server connection, and its proxy address and statistics.
 */
package com.melvatia.sdk;

/** A game-traffic accelerator: started for a game server, it routes the game's sockets through its channels. */
public interface Accelerator {
    int applyProxy();

    McPointers getMcPointers();

    String getName();

    int start();

    /** 0, or an error code. */
    int startSpeed(String serverIp, String openid, int port);

    Forwarder createForwarder(String serverIp, int serverPort, int conn, NetworkInfo2 tunnel);

    int end();

    String getProxyIp();

    int getMainProxyPort();

    SpeedStatistics getStatistics(boolean networkChange);
}
