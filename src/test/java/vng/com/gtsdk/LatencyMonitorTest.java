/*
 * Checks the latency monitor that GTSDK.INIT starts. It fetches the game's target list from
 * LatencyServer over HTTPS, pings the targets that ask for it, pushes each result back, and
 * repeats. The test trusts the local TLS setup, seeds three targets, runs INIT and polls until two
 * pushes arrive, then checks that every push came from the one eligible target.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import localserver.LatencyServer;
import localserver.LocalTls;
import localserver.RootServer;
import vng.com.gtsdk.core.helper.SecurityHelper;

/** The latency monitor GTSDK.INIT starts, against the latency stand-in (HTTPS, check-latency.example mapped to 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class LatencyMonitorTest {
    private LatencyServer latency;
    private RootServer root;

    @After
    public void tearDown() {
        latency.stop();
        root.stop();
    }

    /**
     * Builds one target entry; "ping" decides whether it is pinged, and "packet" is 1, matching
     * the single packet each pushed result reports as transmitted and received.
     */
    private static JSONObject target(int id, String host, int ping) throws Exception {
        return new JSONObject().put("id", id).put("name", host).put("period", 1).put("packet_size", 16).put("packet", 1).put("ping", ping);
    }

    @Test
    public void listedTargetsArePingedPushedAndPingedAgain() throws Exception {
        // Runs before any connection, so the SDK accepts the local certificate.
        LocalTls.trust();
        root = new RootServer();
        latency = new LatencyServer(SecurityHelper.getLatencyKey());
        // Target 2 has ping 0 and target 3's host starts with a dash, so only target 1 should
        // appear in the pushes.
        latency.targets.put("gtsdk-sample", new JSONArray().put(target(1, "127.0.0.1", 1)).put(target(2, "localhost", 0))
                .put(target(3, "-f;127.0.0.1", 1)));
        ReflectionHelpers.setStaticField(GTSDK.class, "shared", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { }
            public void onFail(int errorCode, String message) { }
        });

        // Waits up to 20 seconds for at least two pushes, so the second one shows the monitor
        // repeats.
        long deadline = System.currentTimeMillis() + 20000;
        while (latency.pushes.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); // the SDK's requests answer on the main thread
            Thread.sleep(50);
        }
        assertTrue("two rounds pushed", latency.pushes.size() >= 2);
        // Iterates over a copy, since the server thread may still be adding pushes.
        for (JSONObject push : new ArrayList<>(latency.pushes)) {
            // only the listed target that asks for pings, with a host ping can't take as an option
            assertEquals("127.0.0.1", push.getString("host"));
            JSONObject result = push.getJSONObject("result");
            assertEquals(1, result.getInt("transmitted"));
            assertEquals(1, result.getInt("received"));
            assertEquals("127.0.0.1", result.getString("ip"));
        }
    }
}
