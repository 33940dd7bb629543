package com.melvatia.sdk;

import com.tencent.mna.base.jni.MnaJniWrapper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Sends reports as UDP datagrams to one collector, timing each until the collector's answer. */
public class ReportChannel {
    private final int fd;
    private final String ip;
    private final int port;

    public ReportChannel(int fd, String ip, int port) {
        this.fd = fd;
        this.ip = ip;
        this.port = port;
    }

    /** Sends data and waits up to timeoutMs for the answer: the round trip in ms, -1 on timeout, -2 for a bad socket or I/O error. */
    public int send(int timeoutMs, String data) {
        if (!(MnaJniWrapper.socketOf(fd) instanceof DatagramSocket)) {
            return -2;
        }
        DatagramSocket socket = (DatagramSocket) MnaJniWrapper.socketOf(fd);
        try {
            byte[] out = data.getBytes(StandardCharsets.UTF_8);
            long start = System.currentTimeMillis();
            socket.send(new DatagramPacket(out, out.length, new InetSocketAddress(ip, port)));
            socket.setSoTimeout(Math.max(1, timeoutMs));
            byte[] buf = new byte[1024];
            socket.receive(new DatagramPacket(buf, buf.length));
            return (int) (System.currentTimeMillis() - start);
        } catch (java.net.SocketTimeoutException e) {
            return -1;
        } catch (Exception e) {
            Logger.e("ReportChannel send failed: " + e);
            return -2;
        }
    }

    public void close() {
        MnaJniWrapper.closeFd(fd);
    }
}
