package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tdatamaster.tdm.TDataMaster;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import localserver.ControlServer;
import localserver.DiagnoseServer;

/** Against the stand-in control and diagnose servers on 127.0.0.1; the game server is 127.0.0.1 too. */
@RunWith(RobolectricTestRunner.class)
public class KartinApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the singleton's own event list, so every report sent by TDataMaster shows up here;
     * setUp clears it.
     */
    private final List<Map.Entry<String, Map<String, String>>> reports = TDataMaster.getInstance().events;
    private ControlServer control;
    private DiagnoseServer diagnose;

    @Before
    public void setUp() throws Exception {
        control = new ControlServer();
        diagnose = new DiagnoseServer();
        SdkConfig.controlHost = "127.0.0.1";
        SdkConfig.controlPort = control.port();
        control.config.put("diagnoseSpeedIp", "127.0.0.1");
        control.config.put("diagnoseSpeedPort", String.valueOf(diagnose.port()));
        control.config.put("kartinMaxNum", "2");
        GlobalState.buildTag = "app-1";
        GlobalState.serverIp = "127.0.0.1";
        GlobalState.serverPort = 7000;
        // Set to 1 here and back to 0 in tearDown, so the value never carries into another test
        // class.
        GlobalState.setSendCount(1);
        reports.clear();
        ResConfig.ctlErrorNo = -1;
        AppContext.init(app); // fetches the config once in the background
        long deadline = System.currentTimeMillis() + 10000;
        while (ResConfig.ctlErrorNo != 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        control.stop();
        diagnose.stop();
        GlobalState.setSendCount(0);
    }

    /**
     * Refetches the config after a test edits the server's map, and requires the fetch to succeed.
     */
    private void fetchConfig() {
        assertEquals(0, ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app)));
    }

    @Test
    public void cloudConfigReplacesTheValuesItsGettersGive() throws Exception {
        // Exactly one request has arrived so far, which proves that init fetched once and nothing
        // else did.
        assertEquals(1, control.received.size()); // the fetch of AppContext.init
        JSONObject request = new JSONObject(control.received.get(0));
        assertEquals("config", request.getString("cmd"));
        assertEquals("app-1", request.getString("appid"));

        assertEquals(2, ResConfig.getKartinMaxNum());
        assertEquals(diagnose.port(), ResConfig.getDiagnoseSpeedPort());
        assertEquals("127.0.0.1", ResConfig.getExternalClientIp());

        // An empty build tag makes the server answer errno 2, which checkNetInfo returns. The
        // kartin max stays at 2, so a failed fetch keeps the earlier values.
        GlobalState.buildTag = "";
        assertEquals(2, ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app))); // the server's errno
        assertEquals(2, ResConfig.getKartinMaxNum());
        control.stop();
        // With the server stopped, checkNetInfo returns 1 and also stores it in ctlErrorNo.
        assertEquals(1, ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app)));
        assertEquals(1, ResConfig.ctlErrorNo);
    }

    @Test
    public void queryPassesItsGatesAndDoReportSendsTheQueue() throws Exception {
        KartinApi kartin = new KartinApi("dev-1", "6.11.1", "1.0");
        // initLinkIp sends a line starting with "CLK " to the diagnose server.
        kartin.initLinkIp("", KartinApi.TYPE_MANUAL);
        assertTrue(diagnose.received.get(0).startsWith("CLK "));

        long now = System.currentTimeMillis();
        KartinApi.QueryResult result = kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now);
        assertEquals(0, result.code);
        JSONObject report = new JSONObject(result.message);
        assertEquals("0", report.getString("detailErrCode"));
        // detail is four "_"-separated integers, the last always 0 here; the middle two may be
        // negative.
        assertTrue(report.getString("detail").matches("\\d+_-?\\d+_-?\\d+_0"));
        assertTrue(report.getString("offset").startsWith("0_"));
        assertEquals("180", report.getString("triggerDelay"));
        assertEquals("127.0.0.1:7000", report.getString("server_ip"));
        assertTrue(Integer.parseInt(report.getString("server")) > 0);

        // A query one second after the last accepted one is refused with -2 and an errmsg. Results
        // stay queued, so no event has been sent yet.
        KartinApi.QueryResult tooSoon = kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now + 1000);
        assertEquals(-2, tooSoon.code);
        assertEquals("query interval less than 60 second", new JSONObject(tooSoon.message).getString("errmsg"));
        assertTrue(reports.isEmpty()); // queued until doReport

        kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now + 61000);
        // After an accepted query at now + 61000, one timed at now + 1000 answers -1, not -2.
        assertEquals(-1, kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now + 1000).code);

        // doReport sends both queued results as precise_kartin events, each carrying the device id
        // and the kartin max of 2 from the config.
        kartin.doReport(KartinApi.TYPE_MANUAL);
        assertEquals(2, reports.size());
        assertEquals("15014|precise_kartin", reports.get(0).getKey());
        assertEquals("dev-1", reports.get(0).getValue().get("devid"));
        assertEquals("2", reports.get(0).getValue().get("maxnum"));
    }

    @Test
    public void aQueryEndingDuringTheFlushIsKeptForTheNextOne() throws Exception {
        KartinApi kartin = new KartinApi("dev-4", "6.11.1", "1.0");
        long now = System.currentTimeMillis();
        kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now);
        Thread query;
        Thread flush = new Thread(() -> kartin.doReport(KartinApi.TYPE_MANUAL));
        // Holding the monitor keeps the flush blocked inside its first report. The test waits
        // until queryCount reaches 2, so the second query has passed its gates, before starting
        // the flush. join(3000) gives that query a bounded time to finish while the flush is
        // blocked.
        synchronized (TDataMaster.getInstance()) { // the flush waits inside its first report
            query = new Thread(() -> kartin.query(KartinApi.TYPE_MANUAL, now, 5000, "180", now + 61000));
            query.start();
            while ((int) ReflectionHelpers.getField(kartin, "queryCount") < 2) {
                Thread.sleep(5);
            }
            flush.start(); // the query has passed its gates and is probing
            query.join(3000);
        }
        flush.join();
        query.join();
        // After both threads end, the reporting flag is clear and only the first result went out;
        // the query that ended during the flush is sent by the next doReport.
        assertFalse((boolean) ReflectionHelpers.getField(kartin, "reporting"));
        assertEquals(1, reports.size());
        kartin.doReport(KartinApi.TYPE_MANUAL);
        assertEquals(2, reports.size());
    }

    @Test
    public void traceModeFillsTheHopsAndAFailedDelayDetailIsReported() throws Exception {
        // One ping per hop, a diagnose port that nothing answers, a 200 ms detail timeout, and
        // immediate reporting; fetchConfig loads these into ResConfig.
        control.config.put("tracePingCount", "1");
        control.config.put("diagnoseSpeedPort", "9"); // nothing answers there
        control.config.put("delayDetailTimeout", "200");
        control.config.put("kartinReportImmediately", "1");
        fetchConfig();
        KartinApi kartin = new KartinApi("dev-2", "6.11.1", "1.0");
        kartin.initLinkIp("", KartinApi.TYPE_MANUAL);

        long now = System.currentTimeMillis();
        JSONObject report = new JSONObject(kartin.query(KartinApi.TYPE_MANUAL, now, 0, "90", now).message);
        assertTrue(report.getString("trace").matches("1@127\\.0\\.0\\.1@\\d+"));
        assertEquals("127.0.0.1:7000", report.getString("server_ip"));
        // The failed delay detail gives detailErrCode -2, and it is reported as a normal event
        // with errcode 114 after the precise_kartin report.
        assertEquals("-2", report.getString("detailErrCode"));
        // the report went out at once, then the error event
        assertEquals("15014|precise_kartin", reports.get(0).getKey());
        assertEquals("15014|normal", reports.get(1).getKey());
        assertEquals("114", reports.get(1).getValue().get("errcode"));
    }

    @Test
    public void jumpCheckFillsItsValuesFromAnAutoQuery() throws Exception {
        KartinApi kartin = new KartinApi("dev-3", "6.11.1", "1.0");
        // The 40 passed here becomes both modified delays, and the 30 becomes lastDelay; the stage
        // of 5 comes from the ProbeTarget.
        JumpValuesInfo jump = new PreciseNetworkJumpAction().check(new ProbeContext(kartin), null,
                new ProbeContext.ProbeTarget(true, 5), 40, 0, 10, 30, 20);
        assertTrue(jump.isFromPrecise);
        assertEquals(40, jump.modifiedDirectDelay);
        assertEquals(40, jump.modifiedForwardDelay);
        assertEquals(5, jump.stage);
        assertEquals(30, jump.lastDelay);
        assertEquals(1, jump.usePing);
        // serialize joins the fields with "_", starting with the timestamp; the fourth field is
        // 40.
        String[] values = jump.serialize().split("_");
        assertEquals(String.valueOf(jump.timestamp), values[0]);
        assertEquals("40", values[3]);
    }
}
