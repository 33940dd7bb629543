/*
 * Keeps the socket descriptor and target of a UDP channel, and reopens the socket through
 * MnaJniWrapper when a send result says it failed.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.jni.MnaJniWrapper;

import java.net.InetSocketAddress;
import java.util.Map;

/** A UDP channel to the transport server: its socket, the server's address and the extra channels' sockets. */
public class BaseTransporter {
    protected int socketFd;
    protected InetSocketAddress serverAddr;
    /**
     * Kept as given, so the caller's later changes to the map show here.
     */
    protected Map<Integer, Integer> fdMap;

    protected BaseTransporter(String host, int port, int socketFd, Map<Integer, Integer> fdMap) {
        // A descriptor of 0 or below is replaced by a new one from MnaJniWrapper.getFd(0).
        this.socketFd = socketFd > 0 ? socketFd : MnaJniWrapper.getFd(0);
        this.fdMap = fdMap;
        setServer(host, port);
    }

    /** The address is resolved when it is sent to. */
    protected void setServer(String host, int port) {
        serverAddr = InetSocketAddress.createUnresolved(host, port);
    }

    /** Reopens the socket after a socket failure (-1 bad socket, -2 send error). */
    protected void handleResult(int res) {
        if (res == -1 || res == -2) {
            Logger.w("BaseTransporter: socket failed (" + res + "), reopening");
            MnaJniWrapper.closeFd(socketFd);
            socketFd = MnaJniWrapper.getFd(0);
        } else if (res < 0) {
            Logger.d("BaseTransporter: result " + res);
        }
    }
}
