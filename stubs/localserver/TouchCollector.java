package localserver;

import org.json.JSONObject;

/** Stand-in for the touch collector (UDP, 127.0.0.1): keeps each upload and acknowledges it with its frame id. */
public class TouchCollector extends UdpServer {
    public TouchCollector() throws Exception {
    }

    @Override
    protected String answer(String datagram) throws Exception {
        return "ack " + new JSONObject(datagram).getString("FirstFrameID");
    }
}
