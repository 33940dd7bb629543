package vng.com.gtsdk.core.helper;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingParserTest {

    @Test
    public void readsRepliesStatisticsAndRtt() throws Exception {
        JSONObject r = PingParser.parse(Utils.executeCmd("ping -c 2 -s 16 -W 100 127.0.0.1"));
        assertEquals("127.0.0.1", r.getString("ip"));
        assertEquals(2, r.getInt("transmitted"));
        assertEquals(2, r.getInt("received"));
        assertEquals(0.0, r.getDouble("loss"), 0);
        assertEquals(2, r.getJSONArray("replies").length());
        assertEquals(2, r.getJSONArray("replies").getJSONObject(1).getInt("seq"));
        assertEquals("", r.getString("error"));

        JSONObject busybox = PingParser.parse("PING h (10.0.0.1): 56 data bytes\n"
                + "3 packets transmitted, 3 packets received, 0% packet loss\nround-trip min/avg/max = 1.1/2.2/3.3 ms");
        assertEquals(2.2, busybox.getDouble("avg"), 0);
        assertEquals(-1, busybox.getDouble("mdev"), 0);
    }

    @Test
    public void failuresAreReportedNotThrown() throws Exception {
        assertEquals("unknown host", PingParser.parse("ping: nosuch.invalid: Name or service not known").getString("error"));
        JSONObject lost = PingParser.parse("PING h (10.0.0.1) 16(44) bytes of data.\n\n--- h ping statistics ---\n"
                + "2 packets transmitted, 0 received, 100% packet loss, time 1010ms");
        assertEquals("100% packet loss", lost.getString("error"));
        assertEquals(100.0, lost.getDouble("loss"), 0);
        assertEquals("no output", PingParser.parse("").getString("error"));
        assertEquals("no output", PingParser.parse(null).getString("error"));
    }
}
