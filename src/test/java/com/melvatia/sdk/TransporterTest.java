/*
 * Drives JavaTransporter and RealTimeTouchUpload against local servers. setUp starts a
 * ControlServer and a TransportServer, points SdkConfig at the control server and publishes the
 * transport endpoint in its config. checkNetInfo must then return 0, so that config is loaded
 * before any test sends. Tests read what the servers got from their received lists, polling with
 * waitFor, and tearDown stops both servers so their ports are freed.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.ControlServer;
import localserver.TouchCollector;
import localserver.TransportServer;

/** Info transport and touch upload, against the stand-in servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TransporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ControlServer control;
    private TransportServer transport;

    @Before
    public void setUp() throws Exception {
        control = new ControlServer();
        transport = new TransportServer();
        SdkConfig.controlHost = "127.0.0.1";
        SdkConfig.controlPort = control.port();
        GlobalState.buildTag = "app-1";
        String endpoint = "127.0.0.1:" + transport.port();
        control.config.put("transportServerConfig", endpoint + "_" + endpoint);
        AppContext.init(app);
        assertEquals(0, ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app)));
    }

    @After
    public void tearDown() throws Exception {
        control.stop();
        transport.stop();
    }

    /**
     * Polls every 10 ms for at most 5 seconds and returns quietly on timeout, so a shortfall shows
     * up as a failed assert on the list afterwards.
     */
    private static void waitFor(int count, java.util.List<String> received) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (received.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    @Test
    public void messagesWaitForAuthOnALocalSpeedIpAndTheMaskFiltersTypes() throws Exception {
        // subPlatform becomes the uid sent in the auth message, and the server accepts only the
        // users listed in knownUsers.
        GlobalState.subPlatform = "77";
        transport.knownUsers.add(77);
        JavaTransporter transporter = new JavaTransporter("127.0.0.1", 1);
        transporter.refreshSpeedIp();
        // The hold-until-auth rule asserted below is tested on a local speed IP.
        assertTrue(transporter.isSpeedIpLocal());

        assertEquals(0, transporter.sendType102("early"));
        assertTrue(transport.received.isEmpty()); // held back until an auth type succeeds
        assertEquals(0, transporter.sendType101("hello"));
        assertTrue(transporter.isAuthed());
        // Once authed, later messages go straight out; the held type 102 message is not among the
        // first three received.
        assertEquals(0, transporter.transportInfo(104, "later"));
        assertEquals(0, transporter.transportFpsMoveClick(new int[]{1, 2}, new int[]{3}, new int[]{4}));
        waitFor(3, transport.received);
        JSONObject auth = new JSONObject(transport.received.get(0));
        assertEquals(101, auth.getInt("type"));
        assertEquals(400, auth.getInt("accel"));
        assertEquals(77, auth.getInt("uid"));
        assertEquals("later", new JSONObject(transport.received.get(1)).getString("msg"));
        // dis carries the first array of the move-click call.
        assertEquals("[1,2]", new JSONObject(transport.received.get(2)).getJSONArray("dis").toString());

        GlobalState.subPlatform = "78"; // a user the server doesn't know
        // An unknown user makes the auth fail with -9000 or lower and clears the authed state.
        assertTrue(transporter.sendType101("again") <= -9000);
        assertFalse(transporter.isAuthed());

        control.config.put("oneTransMask", String.valueOf(1L << 1)); // type 101 only
        // The new mask applies only after the config is fetched again; type 105 is then refused
        // with -400.
        ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app));
        assertEquals(-400, transporter.transportInfo(105, "masked"));
    }

    @Test
    public void touchUploadCarriesTheLastRoundTrip() throws Exception {
        TouchCollector collector = new TouchCollector();
        GlobalState.openId = "openid-1";
        RealTimeTouchUpload.init("127.0.0.1", collector.port());
        RealTimeTouchUpload.upload("f1", "16_17");
        RealTimeTouchUpload.upload("f2", "16_18");
        // Uploads are sent on the task queue, and the latch task posted after release waits for
        // them to be reached.
        RealTimeTouchUpload.release();
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertEquals(2, collector.received.size());
        JSONObject first = new JSONObject(collector.received.get(0));
        JSONObject second = new JSONObject(collector.received.get(1));
        // The first upload has no earlier round trip, so it carries -10000; the second carries the
        // delay measured on the first.
        assertEquals(-10000, first.getInt("lastdelay"));
        assertTrue(second.getInt("lastdelay") >= 0);
        assertEquals("f2", second.getString("FirstFrameID"));
        assertEquals("app-1", second.getString("appid"));
        assertEquals("openid-1", second.getString("openid"));
        // Stopped only if the asserts above pass.
        collector.stop();
    }
}
