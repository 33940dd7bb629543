/*
 * Drives the QosService singleton against a local EnqServer. startQosApp and stopQosApp answer at
 * once with a check code; the real outcome arrives later through the TransceiverManager's signal
 * pipe, which is captured in a queue. Tests check the server's request log, its count of live
 * instances and the record file. Both singletons keep state, so setUp rebuilds the config and
 * tearDown cancels every grant.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.EnqServer;
import localserver.LocalTls;

@RunWith(RobolectricTestRunner.class)
public class QosServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager tm = TransceiverManager.getInstance();
    private final QosService qos = QosService.getInstance();
    private final BlockingQueue<JSONObject> notified = new LinkedBlockingQueue<>();
    private EnqServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first, before the server exists or any https call is made.
        LocalTls.trust();
        server = new EnqServer(true, 60, 100);
        // Grants the phone-state permission that reading the data network type needs, before
        // tm.init runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setNetwork(TelephonyManager.NETWORK_TYPE_LTE);
        tm.init(app);
        tm.setBaseConfig(new TransceiverManager.BaseConfig(server.host()));
        configure("https://" + server.host() + "/token", "ctcc4G");
        // Keeps only the localTaskApi object of each message; a message without one throws in the
        // callback and is not queued.
        tm.signalPipeCallback = json -> notified.add(new JSONObject(json).getJSONObject("localTaskApi"));
    }

    @After
    public void tearDown() {
        // Grants left by one test would otherwise leak into the next through the singleton.
        qos.cancelQosAll();
        server.stop();
    }

    private void setNetwork(int type) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(type);
    }

    private void configure(String tokenUrl, String qosType) {
        tm.setControlConfig(new TransceiverManager.ControlConfig(true,
                new TransceiverManager.QosConfig(tokenUrl, qosType, true, 100, 300, 500)));
    }

    private static LocalTaskParam task(String cmd, String ip, String duration) {
        LocalTaskParam p = new LocalTaskParam();
        p.cmd = cmd;
        p.param.put("ip", ip);
        if (duration != null) {
            p.param.put("duration", duration);
        }
        return p;
    }

    /**
     * Waits up to 20 s and fails instead of hanging.
     */
    private JSONObject next() throws InterruptedException {
        JSONObject n = notified.poll(20, TimeUnit.SECONDS);
        if (n == null) {
            throw new AssertionError("no notification");
        }
        return n;
    }

    /**
     * The synchronous code only says the task was accepted; the notification carries the outcome,
     * success or not.
     */
    private JSONObject start(String ip) throws Exception {
        assertEquals(ErrorCode.SUCCESS.getKey(), qos.startQosApp(task("startQos", ip, "600")));
        return next();
    }

    private String recordFile() throws Exception {
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), ConfigConsts.QOSLOCALFILE).toPath()));
    }

    @Test
    public void startQosGrantsTheTargetAndStopQosCancelsIt() throws Exception {
        JSONObject started = start("127.0.0.1");
        assertEquals("0", started.getString("code"));
        assertEquals("startQos", started.getString("cmd"));
        JSONObject data = started.getJSONObject("data");
        assertTrue(data.getBoolean("qosState"));
        assertEquals(600, data.getInt("qosDuration"));
        assertTrue(data.getString("qosTag").startsWith("ctcc4G-"));
        assertTrue(qos.isQosByIp("127.0.0.1"));
        assertEquals(1, server.liveInstances());
        // token first, then the start request with the probe's result and the issued token
        assertTrue(server.received.get(0).startsWith("/token"));
        // The server logs each request as its path, a space, then the body, so cutting that prefix
        // leaves the start request's JSON.
        JSONObject req = new JSONObject(server.received.get(1).substring("/enq/startQos ".length()));
        assertEquals(qos.getSecurityToken(), req.getString("securityToken"));
        // netData holds JSON as strings; the first one's rtt array has three entries.
        assertEquals(3, new JSONObject(req.getJSONArray("netData").getString(0)).getJSONArray("rtt").length());
        assertTrue(recordFile().contains("\"ip\":\"127.0.0.1\""));

        assertEquals(ErrorCode.SUCCESS.getKey(), qos.stopQosApp(task("stopQos", "127.0.0.1", null)));
        JSONObject stopped = next();
        assertEquals("stopQos", stopped.getString("cmd"));
        assertFalse(stopped.getJSONObject("data").getBoolean("qosState"));
        assertEquals(0, server.liveInstances());
        // A stop keeps the file's structure with an empty record list, unlike clearHistoryQos,
        // which leaves "{}".
        assertEquals("{\"qos\":{\"record\":[]}}", recordFile());
    }

    @Test
    public void startQosChecksItsParametersNetworkTokenAndServer() throws Exception {
        // These checks answer synchronously and queue no notification, or the start calls below
        // would read the wrong one. "1.2" fails as a task parameter, as does a stop task with no
        // cmd or ip.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), qos.startQosApp(task("startQos", "1.2", null)));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), qos.stopQosApp(new LocalTaskParam()));
        // An empty qos type, or no QosConfig at all, is a config error.
        configure("https://" + server.host() + "/token", "");
        assertEquals(ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey(), qos.startQosApp(task("startQos", "127.0.0.1", null)));
        tm.setControlConfig(new TransceiverManager.ControlConfig(true, null));
        assertEquals(ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey(), qos.startQosApp(task("startQos", "127.0.0.1", null)));
        // With the switch off, both calls answer ERROR_CONFIG_FUNC_CLOSE although QosConfig is
        // also null, so the switch is checked first.
        tm.setControlConfig(new TransceiverManager.ControlConfig(false, null));
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), qos.startQosApp(task("startQos", "127.0.0.1", null)));
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), qos.stopQosApp(task("stopQos", "127.0.0.1", null)));

        configure("https://" + server.host() + "/token", "ctcc4G");
        // UMTS passes the synchronous checks and is refused only in the later, asynchronous part.
        setNetwork(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), start("127.0.0.1").getString("code"));
        setNetwork(TelephonyManager.NETWORK_TYPE_NR);
        // A token URL the server does not answer, and an unknown qos type, report the same code as
        // an unsupported network. NR itself passes, as the cmcc4G case shows.
        configure("https://" + server.host() + "/no-token", "ctcc4G");
        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), start("127.0.0.1").getString("code"));
        configure("https://" + server.host() + "/token", "other");
        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), start("127.0.0.1").getString("code"));
        // the server refuses a host that is not an IPv4 address
        configure("https://" + server.host() + "/token", "cmcc4G");
        // "localhost" passes the synchronous ip check that "1.2" failed; only the server's answer
        // rejects it.
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr(), start("localhost").getString("code"));
        // No failed start leaves a grant behind.
        assertFalse(qos.isQosByDevice());
    }

    @Test
    public void cancelQosAllStopsEveryRecordedQos() throws Exception {
        start("127.0.0.1");
        assertTrue(qos.isQosByDevice());
        // One call ends the grant on the server, in memory and in the file.
        qos.cancelQosAll();
        assertFalse(qos.isQosByDevice());
        assertEquals(0, server.liveInstances());
        assertEquals("{\"qos\":{\"record\":[]}}", recordFile());
    }

    @Test
    public void aCancelWhileTheMonitorThreadRegistersLeavesNoMonitorRunning() throws Exception {
        // The start's monitor thread blocks in containsKey until the latch opens or 2 s pass, and
        // the cancel runs in that gap.
        CountDownLatch registering = new CountDownLatch(1);
        HashMap<String, PingMonitor> monitors = new HashMap<String, PingMonitor>() {
            @Override
            public boolean containsKey(Object key) {
                try {
                    registering.await(2, TimeUnit.SECONDS); // the start's monitor thread waits here
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.containsKey(key);
            }
        };
        // Depends on the private field name ipPingMonitorInfoMap.
        ReflectionHelpers.setField(qos, "ipPingMonitorInfoMap", monitors);
        start("127.0.0.1");
        qos.cancelQosAll();
        registering.countDown();
        // Gives the released thread time to finish. An empty map means a cancelled start never
        // adds its monitor afterwards.
        Thread.sleep(1000);
        assertTrue(monitors.isEmpty());
    }

    @Test
    public void clearHistoryQosCancelsTheUnexpiredRecordsOfTheFile() throws Exception {
        start("127.0.0.1");
        // Works from the file: the server grant ends and the file becomes "{}".
        qos.clearHistoryQos();
        assertEquals(0, server.liveInstances());
        assertEquals("{}", recordFile());
        // the memory of this run is kept, and a second clean-up finds nothing to cancel
        assertTrue(qos.isQosByIp("127.0.0.1"));
        qos.clearHistoryQos();
        assertEquals("{}", recordFile());
    }

    @Test
    public void addQueryAndClearOneIp() throws Exception {
        Map<String, String> none = new HashMap<>();
        // An empty ip map, a duration of 0 and one of 3601 all give null and add nothing.
        assertNull(qos.addQosInfo(new HashMap<>(none), 600));
        HashMap<String, String> one = new HashMap<>();
        one.put("10.0.0.9", "id-1");
        assertNull(qos.addQosInfo(one, 0));
        assertNull(qos.addQosInfo(one, 3601));
        // the last 30 s are a margin: a 30 s grant is over at once
        assertEquals("[10.0.0.9]", qos.addQosInfo(one, 30).toString());
        // The 30 s margin leaves 30 - 30 = 0 s, so the ip just returned is already not under QoS.
        assertFalse(qos.isQosByIp("10.0.0.9"));

        start("127.0.0.1");
        // Remembers the log size so the next two entries are the ones clearQosByIp sends.
        int requests = server.received.size();
        qos.clearQosByIp("127.0.0.1");
        // The grant is queried first, then stopped.
        assertTrue(server.received.get(requests).startsWith("/enq/queryQos"));
        assertTrue(server.received.get(requests + 1).startsWith("/enq/stopQos"));
        assertFalse(qos.isQosByIp("127.0.0.1"));
        assertEquals(0, server.liveInstances());
    }

    @Test
    public void refreshSecurityTokenTakesTheTokenWithANonceAndUtcTime() {
        assertTrue(qos.refreshSecurityToken());
        assertTrue(server.received.get(0).startsWith("/token"));
        // The nonce is 32 uppercase hex digits; the time is UTC to the second, in the form
        // yyyy-MM-ddTHH:mm:ssZ.
        assertTrue(qos.getNonce().matches("[0-9A-F]{32}"));
        assertTrue(qos.getMdatetime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // A path the server does not serve makes the refresh return false.
        configure("https://" + server.host() + "/missing", "ctcc4G");
        assertFalse(qos.refreshSecurityToken());
    }
}
