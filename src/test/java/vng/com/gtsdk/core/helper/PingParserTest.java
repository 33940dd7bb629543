/*
 * Checks that PingParser.parse turns failed ping output into a JSON object with an "error" field
 * instead of throwing: an unknown host, total packet loss (which also carries a numeric loss), and
 * empty or null output.
 */
package vng.com.gtsdk.core.helper;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingParserTest {

    @Test
    public void failuresAreReportedNotThrown() throws Exception {
        assertEquals("unknown host", PingParser.parse("ping: nosuch.invalid: Name or service not known").getString("error"));
        JSONObject lost = PingParser.parse("PING h (10.0.0.1) 16(44) bytes of data.\n\n--- h ping statistics ---\n"
                + "2 packets transmitted, 0 received, 100% packet loss, time 1010ms");
        assertEquals("100% packet loss", lost.getString("error"));
        // The "100% packet loss" line also yields loss 100.0 alongside the error.
        assertEquals(100.0, lost.getDouble("loss"), 0);
        assertEquals("no output", PingParser.parse("").getString("error"));
        assertEquals("no output", PingParser.parse(null).getString("error"));
    }
}
