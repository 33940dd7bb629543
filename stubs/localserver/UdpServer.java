package localserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A UDP stand-in server on 127.0.0.1: keeps each datagram it receives and sends back what answer() gives. */
public abstract class UdpServer {
    private final DatagramSocket socket;
    /** Each datagram received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    protected UdpServer() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** The answer to one datagram, or null for none. */
    protected abstract String answer(String datagram) throws Exception;

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                String answer = answer(text);
                if (answer != null) {
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
