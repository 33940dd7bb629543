package com.tencent.mna.base.jni;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.SdkConfig;
import com.tencent.mna.base.jni.entity.CloudRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The network SDK's JNI bridge. Only two parts stand in for what isn't here: sendToUnity only logs
 * the message that the game engine (Unity) would get, and the hook engine's settings are only kept.
 * The probes are done in plain Java over UDP, with this text protocol: "CLK devKey t1" answered
 * "CLK t1 t2 t3", and "DLY devKey seq t1 extra" answered "DLY seq t2 t3", where t2 and t3 are the
 * server's receive and send times (ms). Socket handles ("fds") are handles to Java sockets.
 * Transport messages are UDP JSON datagrams {"uid","type","accel","extra","msg"} (type 103:
 * "dis","length","click" arrays); with accel 400 the server's answer, an ASCII int, is the result.
 */
public final class MnaJniWrapper {
    private static final Map<Integer, Closeable> sockets = new ConcurrentHashMap<>();
    private static final AtomicInteger nextFd = new AtomicInteger(10000);
    private static volatile String mobileVip = "";
    private static volatile String[] hookIps = new String[0];

    private MnaJniWrapper() {
    }

    private static int register(Closeable socket) {
        int fd = nextFd.getAndIncrement();
        sockets.put(fd, socket);
        return fd;
    }

    /** The socket behind a handle, null for an unknown one. */
    public static Closeable socketOf(int fd) {
        return sockets.get(fd);
    }

    /** A new UDP socket's handle (its read timeout in ms when > 0), or -1. */
    public static int getFd(int timeoutMs) {
        try {
            DatagramSocket socket = new DatagramSocket();
            if (timeoutMs > 0) {
                socket.setSoTimeout(timeoutMs);
            }
            return register(socket);
        } catch (Exception e) {
            Logger.e("getFd failed: " + e);
            return -1;
        }
    }

    /** A new TCP socket's handle, bound but not connected, or -1. */
    public static int getTcpV6Fd(int timeoutMs) {
        try {
            Socket socket = new Socket();
            socket.setSoTimeout(timeoutMs);
            socket.bind(new InetSocketAddress(0));
            return register(socket);
        } catch (Exception e) {
            Logger.e("getTcpV6Fd failed: " + e);
            return -1;
        }
    }

    public static void closeFd(int fd) {
        Closeable socket = sockets.remove(fd);
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The local address and port that the socket would send from toward the SDK's control host,
     * "ip;port" ("" on failure). A UDP connect sends nothing.
     */
    public static String detectLocalIps(int fd, int timeoutMs) {
        if (!(socketOf(fd) instanceof DatagramSocket)) {
            return "";
        }
        DatagramSocket socket = (DatagramSocket) socketOf(fd);
        try {
            socket.connect(InetAddress.getByName(SdkConfig.controlHost), SdkConfig.controlPort);
            return socket.getLocalAddress().getHostAddress() + ";" + socket.getLocalPort();
        } catch (Exception e) {
            return "";
        } finally {
            socket.disconnect();
        }
    }

    /** The hook engine's anti-hijack handshake address. */
    public static void setMobileVip(String ip) {
        mobileVip = ip;
    }

    /** The addresses whose sockets the hook engine takes. */
    public static void addHookIps(String[] ips) {
        hookIps = ips.clone();
    }

    /** 0 when bit (msgType - 100) of the one-channel mask is set, else -1. */
    public static int checkLocalTransportTypeValid(int msgType, long oneTransMask, long twoPlusTransMask) {
        int bit = msgType - 100;
        return bit >= 0 && bit < 64 && ((oneTransMask >>> bit) & 1) == 1 ? 0 : -1;
    }

    private static int sendTransport(int socketFd, InetSocketAddress serverAddr, JSONObject message, boolean waitAnswer) {
        if (!(socketOf(socketFd) instanceof DatagramSocket)) {
            return -1;
        }
        DatagramSocket socket = (DatagramSocket) socketOf(socketFd);
        InetSocketAddress target = new InetSocketAddress(serverAddr.getHostString(), serverAddr.getPort());
        if (target.isUnresolved()) {
            return -5;
        }
        try {
            byte[] out = message.toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(out, out.length, target));
        } catch (Exception e) {
            Logger.e("transportInfo send failed: " + e);
            return -2;
        }
        if (!waitAnswer) {
            return 0;
        }
        try {
            socket.setSoTimeout(1000);
            byte[] buf = new byte[64];
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            socket.receive(in);
            return Integer.parseInt(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return -3;
        }
    }

    public static int transportInfo(int socketFd, InetSocketAddress serverAddr, Map<Integer, Integer> fdMap, int userId,
                                    int msgType, String msg, int accel, String extra) {
        try {
            JSONObject message = new JSONObject().put("uid", userId).put("type", msgType).put("accel", accel)
                    .put("extra", extra).put("msg", msg);
            return sendTransport(socketFd, serverAddr, message, accel == 400);
        } catch (Exception e) {
            return -2;
        }
    }

    public static int transportInfoFpsMoveClick(int socketFd, InetSocketAddress serverAddr, Map<Integer, Integer> fdMap,
                                                int userId, int[] dis, int[] length, int[] click) {
        try {
            JSONObject message = new JSONObject().put("uid", userId).put("type", 103).put("accel", 0)
                    .put("dis", new JSONArray(dis)).put("length", new JSONArray(length)).put("click", new JSONArray(click));
            return sendTransport(socketFd, serverAddr, message, false);
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * One probe: sends the request ("{t1}" is replaced by the send time) and gives {t1, t2, t3, t4}
     * from the answer that starts with answerPrefix, or null when none came in time.
     */
    private static long[] probe(DatagramSocket socket, InetAddress address, int port, String request, String answerPrefix)
            throws Exception {
        long t1 = System.currentTimeMillis();
        byte[] out = request.replace("{t1}", String.valueOf(t1)).getBytes(StandardCharsets.UTF_8);
        answerPrefix = answerPrefix.replace("{t1}", String.valueOf(t1));
        socket.send(new DatagramPacket(out, out.length, address, port));
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
            } catch (SocketTimeoutException e) {
                return null;
            }
            String[] parts = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim().split(" ");
            if (parts.length == 4 && (parts[0] + " " + parts[1]).equals(answerPrefix)) {
                return new long[]{t1, Long.parseLong(parts[2]), Long.parseLong(parts[3]), System.currentTimeMillis()};
            }
        }
    }

    /**
     * Syncs with the diagnose server's clock. config is "count_timeoutMs". Gives "0_offset_rtt" from
     * the sample with the shortest round trip, "-1_0_0" when the server can't be reached, "-2_0_0"
     * when it never answered.
     */
    public static String getClockSyncOffset(String host, int port, int devKey, String config, String extra) {
        String[] cfg = config.split("_");
        int count = Math.max(1, Integer.parseInt(cfg[0]));
        int timeout = cfg.length > 1 ? Integer.parseInt(cfg[1]) : 500;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            long bestRtt = Long.MAX_VALUE;
            long bestOffset = 0;
            for (int i = 0; i < count; i++) {
                long[] t = probe(socket, address, port, "CLK " + devKey + " {t1}", "CLK {t1}");
                if (t != null) {
                    long rtt = (t[3] - t[0]) - (t[2] - t[1]);
                    if (rtt < bestRtt) {
                        bestRtt = rtt;
                        bestOffset = ((t[1] - t[0]) + (t[2] - t[3])) / 2;
                    }
                }
            }
            return bestRtt == Long.MAX_VALUE ? "-2_0_0" : "0_" + bestOffset + "_" + bestRtt;
        } catch (Exception e) {
            Logger.e("getClockSyncOffset " + host + ":" + port + " failed: " + e);
            return "-1_0_0";
        }
    }

    /**
     * Measures the delay to the diagnose server with max(1, mode) probes, splitting each round trip
     * into its up and down parts by the clock offset. json is "avgRtt_avgUp_avgDown_lost"; errno is 0
     * when any probe was answered, -2 when none was, -1 when the server can't be reached.
     */
    public static CloudRet getDelayDetail(String host, int port, int devKey, int mode, int timeoutMs,
                                          int offset1, int offset2, String extraJson) {
        int count = Math.max(1, mode);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(Math.max(1, timeoutMs));
            InetAddress address = InetAddress.getByName(host);
            long rtt = 0, up = 0, down = 0;
            int answered = 0;
            for (int seq = 0; seq < count; seq++) {
                long[] t = probe(socket, address, port, "DLY " + devKey + " " + seq + " {t1} " + extraJson, "DLY " + seq);
                if (t != null) {
                    answered++;
                    rtt += (t[3] - t[0]) - (t[2] - t[1]);
                    up += t[1] - t[0] - offset1;
                    down += t[3] - t[2] + offset1;
                }
            }
            if (answered == 0) {
                return new CloudRet(-2, "0_0_0_" + count);
            }
            return new CloudRet(0, rtt / answered + "_" + up / answered + "_" + down / answered + "_" + (count - answered));
        } catch (Exception e) {
            Logger.e("getDelayDetail " + host + ":" + port + " failed: " + e);
            return new CloudRet(-1, "0_0_0_" + count);
        }
    }

    public static void sendToUnity(String msg) {
        Logger.i("sendToUnity: " + msg);
    }
}
