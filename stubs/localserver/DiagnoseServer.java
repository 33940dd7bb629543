package localserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the network SDK's diagnose-speed server, on UDP at 127.0.0.1. It answers the clock
 * and delay probes with its own clock: "CLK devKey t1" with "CLK t1 t2 t3", and
 * "DLY devKey seq t1 extra" with "DLY seq t2 t3" (t2 received, t3 sent, in ms).
 */
public class DiagnoseServer {
    private final DatagramSocket socket;
    /** Each probe received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public DiagnoseServer() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "diagnose-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                long t2 = System.currentTimeMillis();
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                String[] parts = text.split(" ", 5);
                String answer;
                if (parts[0].equals("CLK") && parts.length >= 3) {
                    answer = "CLK " + parts[2];
                } else if (parts[0].equals("DLY") && parts.length >= 4) {
                    answer = "DLY " + parts[2];
                } else {
                    continue;
                }
                byte[] out = (answer + " " + t2 + " " + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
            } catch (Exception ignored) {
            }
        }
    }
}
