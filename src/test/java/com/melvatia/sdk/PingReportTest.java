/*
 * Exercises PingReport's ping, gateway ping and connection-info paths under Robolectric. Each test
 * queues work, then drain blocks until the SDK's worker queue reaches a latch task and idles the
 * main looper, so results posted there have arrived before the asserts. Observer callbacks are
 * flattened into strings in notified, and reports are read from the event list held by the
 * TDataMaster singleton. setUp resets every piece of static state a test touches (control host,
 * observers, send count, captured events, pingCount), because that state outlives each test.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.mna.base.utils.CellNetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PingReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> notified = new ArrayList<>();
    /**
     * The singleton's own list is referenced here, so it keeps events from earlier tests; hence
     * the clear in setUp.
     */
    private final List<Map.Entry<String, Map<String, String>>> reports = TDataMaster.getInstance().events;

    @Before
    public void setUp() {
        SdkConfig.controlHost = "127.0.0.1"; // no control server here: its fetch is refused
        AppContext.init(app);
        // Flattens each callback to tag|code|ip|detail so a test can compare or split one string.
        AppContext.setPingObserver((tag, code, ip, detail) -> notified.add(tag + "|" + code + "|" + ip + "|" + detail));
        AppContext.setConnectionInfoObserver(info -> notified.add("info|" + info.networkType + "|" + info.dbm + "|" + info.bssOrCellId));
        // Send count 1 routes reports to the TDataMaster channel, which the asserts on reports
        // depend on; tearDown sets it back to 0.
        GlobalState.setSendCount(1);
        reports.clear();
        // pingCount is static and counts reports toward ResConfig.getPingReportMax(), so it is
        // zeroed here; the first report then carries count_total 1.
        ReflectionHelpers.setStaticField(PingReport.class, "pingCount", 0);
    }

    @After
    public void tearDown() {
        GlobalState.setSendCount(0);
    }

    /** Waits until the SDK's worker queue has run what was queued, then runs the main thread's tasks. */
    private static void drain(boolean ping) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        if (ping) {
            // The latch task is queued behind the work already on the same queue, so its
            // count-down means that work has been reached; this relies on the queue running its
            // tasks in order.
            TaskExecutor.executePingTask(done::countDown);
        } else {
            TaskExecutor.executeInfoTask(done::countDown);
        }
        // Fails the test after 20 seconds instead of hanging if the queue never reaches the latch.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Results may be posted to the main thread, which Robolectric runs only when its looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pingNotifiesTheObserverAndTheEngineAndReports() throws Exception {
        // The last argument comes back as call_from "3", and false leaves the cell-network check
        // off.
        PingReport.ping("127.0.0.1", "t1", 200, 2, 1000, false, 3);
        drain(true);

        assertEquals(1, notified.size());
        String[] parts = notified.get(0).split("\\|");
        assertEquals("t1", parts[0]);
        assertEquals("0", parts[1]);
        assertEquals("127.0.0.1", parts[2]);
        // Code 0 marks a ping that went through, and the detail is two numbers joined by an
        // underscore.
        assertTrue(parts[3].matches("\\d+_\\d+"));
        // The engine receives the same fields through a log line under tag MNA, separated by %%.
        assertTrue(ShadowLog.getLogsForTag("MNA").stream().anyMatch(l -> l.msg.equals(
                "sendToUnity: OnPingNotify:t1%%0%%127.0.0.1%%" + parts[3])));
        Map<String, String> report = reports.get(0).getValue();
        // ping_detail joins ip, code and detail with #.
        assertEquals("127.0.0.1#0#" + parts[3], report.get("ping_detail"));
        assertEquals("3", report.get("call_from"));
        assertEquals("mna-ping", report.get("thread_name"));
        assertEquals("1", report.get("count_total"));
    }

    @Test
    public void cellNetworkIsSkippedAndReportsStopAtTheMaximum() throws Exception {
        // One below the maximum: the first ping's report reaches the cap, so the second is not
        // reported and reports ends with a single entry.
        ReflectionHelpers.setStaticField(PingReport.class, "pingCount", ResConfig.getPingReportMax() - 1);
        // Robolectric's network is mobile: with checkCellNetwork nothing is pinged
        PingReport.ping("127.0.0.1", "cell", 200, 1, 1000, true, 0);
        PingReport.ping("127.0.0.1", "cell2", 200, 1, 1000, true, 0);
        drain(true);
        // Skipped pings still notify, with code -7 and an empty detail.
        assertEquals(List.of("cell|-7|127.0.0.1|", "cell2|-7|127.0.0.1|"), notified);
        assertEquals(1, reports.size());
    }

    @Test
    public void gatewayPingFindsNoGatewayWithoutAnInnerHop() throws Exception {
        // With a loopback local address no inner hop is found, so the observer gets code -3 with
        // an empty ip and detail.
        GlobalState.setLocalIp("127.0.0.1");
        PingReport.pingGateway("gw", 200, 1, 1000, false, 0);
        drain(true);
        assertEquals(List.of("gw|-3||"), notified);
    }

    @Test
    public void connectionInfoOfWifiIsDeliveredAfterInit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one with a known BSSID and RSSI -55, which
        // the info string must echo.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi.getConnectionInfo()).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi.getConnectionInfo()).setRssi(-55);

        ConnectionInfoReporter.requestConnectionInfo(app);
        // Connection info runs on the info queue, so drain is told not to wait on the ping queue.
        drain(false);
        assertEquals(List.of("info|" + CellNetworkUtils.TYPE_WIFI + "|-55|02:00:00:00:00:01"), notified);
    }
}
