/*
 * Checks how ReporterFactory routes a report. Send count 1 sends to TDataMaster, and send count 2
 * sends to INTLAnalytics with a channel chosen per event. With no send count set, a NORMAL report
 * reaches neither list, and the beacon channel reports itself invalid. Both capture lists belong
 * to static singletons and are cleared before each test, while tearDown restores send count 0 and
 * reportSwitch 1 so the settings do not leak. The last test shows that the cloud configOverride
 * value beats the local switch in either direction.
 */
package com.tencent.mna.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvitix.api.analytics.INTLAnalytics;
import com.melvatia.sdk.GlobalState;
import com.melvatia.sdk.NetInfo;
import com.melvatia.sdk.ResConfig;
import com.melvatia.sdk.SdkConfig;
import com.melvatia.sdk.ReportBuilder;
import com.melvatia.sdk.SwitchConfig;
import com.tdatamaster.tdm.TDataMaster;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import localserver.ControlServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterFactoryTest {
    private final List<Map.Entry<String, Map<String, String>>> tdm = TDataMaster.getInstance().events;

    @Before
    public void setUp() {
        tdm.clear();
        INTLAnalytics.events.clear();
    }

    @After
    public void tearDown() {
        GlobalState.setSendCount(0);
        SwitchConfig.reportSwitch = 1;
    }

    @Test
    public void tdmChannelReceivesTheEventAndGetContentIsItsJson() throws Exception {
        GlobalState.setSendCount(1);
        ReportBuilder reporter = ReporterFactory.createReporter(ReportType.PING).put("ip", "127.0.0.1").put("delay", "3");
        reporter.report();

        assertEquals(1, tdm.size());
        // The key joins the event id and the event name with |.
        assertEquals("15014|ino_ping_p", tdm.get(0).getKey());
        assertEquals("127.0.0.1", tdm.get(0).getValue().get("ip"));
        JSONObject content = new JSONObject(reporter.getContent());
        assertEquals("3", content.getString("delay"));
        // Content holds only what was put: two fields.
        assertEquals(2, content.length());
    }

    @Test
    public void intlChannelPicksTheChannelOfTheEventElseTheDefault() {
        GlobalState.setSendCount(2);
        IntlReportChannel.getInstance().setChannelConfig("default", "all");
        // A channel set for the event's own name wins, and the default one covers every other
        // event.
        IntlReportChannel.getInstance().setChannelConfig("ino_ping_p", "ping");
        ReporterFactory.createReporter(ReportType.PING).put("k", "v").report();
        ReporterFactory.createReporter(ReportType.PRECISE_KARTIN).put("k", "v").report();

        // The recorded key is name|channel| with an empty last part.
        assertEquals("ino_ping_p|ping|", INTLAnalytics.events.get(0).getKey());
        assertEquals("v", INTLAnalytics.events.get(0).getValue().get("k"));
        // precise_kartin has no channel of its own, so it takes the default, all.
        assertEquals("precise_kartin|all|", INTLAnalytics.events.get(1).getKey());
        assertTrue(tdm.isEmpty());
    }

    @Test
    public void beaconChannelDeliversNothingAndTheSwitchStopsSending() {
        assertFalse(BeaconReportChannel.getInstance().isValid());
        ReporterFactory.createReporter(ReportType.NORMAL).put("k", "v").report();
        assertTrue(tdm.isEmpty());
        assertTrue(INTLAnalytics.events.isEmpty());

        GlobalState.setSendCount(1);
        // With the switch off nothing is sent, and getContent gives an empty object even though a
        // field was put.
        SwitchConfig.reportSwitch = 0;
        ReportBuilder reporter = ReporterFactory.createReporter(ReportType.PING).put("k", "v");
        reporter.report();
        assertTrue(tdm.isEmpty());
        assertEquals("{}", reporter.getContent());
    }

    @Test
    public void theCloudConfigOverridesTheSwitch() throws Exception {
        ControlServer control = new ControlServer();
        SdkConfig.controlHost = "127.0.0.1";
        SdkConfig.controlPort = control.port();
        GlobalState.buildTag = "app-1";
        GlobalState.setSendCount(1);
        control.config.put("configOverride", "0");
        // A fresh NetInfo makes checkNetInfo fetch the control config, which must succeed with 0
        // for the override to apply.
        assertEquals(0, ResConfig.checkNetInfo("127.0.0.1", new NetInfo()));
        ReporterFactory.createReporter(ReportType.PING).put("k", "v").report();
        assertTrue(tdm.isEmpty()); // off, though the local switch is on

        control.config.put("configOverride", "1");
        SwitchConfig.reportSwitch = 0;
        // The override only takes effect after the config is fetched again.
        ResConfig.checkNetInfo("127.0.0.1", new NetInfo());
        ReporterFactory.createReporter(ReportType.PING).put("k", "v").report();
        assertEquals(1, tdm.size()); // on, though the local switch is off
        // Clearing the config and fetching once more removes the override, so it cannot affect
        // later tests.
        control.config.clear();
        ResConfig.checkNetInfo("127.0.0.1", new NetInfo());
        control.stop();
    }
}
