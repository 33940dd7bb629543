package com.melvatia.sdk;

public abstract class ForwarderBase implements Forwarder {
    protected final String serverIp;
    protected final int serverPort;
    protected final int conn;
    protected final NetworkInfo2 tunnel;

    protected ForwarderBase(String serverIp, int serverPort, int conn, NetworkInfo2 tunnel) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.conn = conn;
        this.tunnel = tunnel;
    }

    @Override
    public String getServerIp() {
        return serverIp;
    }
}
