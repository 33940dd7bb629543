package localserver;

/**
 * Stand-in for the network SDK's diagnose-speed server, on UDP at 127.0.0.1. It answers the clock
 * and delay probes with its own clock: "CLK devKey t1" with "CLK t1 t2 t3", and
 * "DLY devKey seq t1 extra" with "DLY seq t2 t3" (t2 received, t3 sent, in ms).
 */
public class DiagnoseServer extends UdpServer {
    public DiagnoseServer() throws Exception {
    }

    @Override
    protected String answer(String probe) {
        long t2 = System.currentTimeMillis();
        String[] parts = probe.split(" ", 5);
        String answer;
        if (parts[0].equals("CLK") && parts.length >= 3) {
            answer = "CLK " + parts[2];
        } else if (parts[0].equals("DLY") && parts.length >= 4) {
            answer = "DLY " + parts[2];
        } else {
            return null;
        }
        return answer + " " + t2 + " " + System.currentTimeMillis();
    }
}
