/*
 * Runs the network SDK end to end under Robolectric. Local control, diagnose, transport and touch
 * servers answer on 127.0.0.1. The control server's config map tells the SDK where the diagnose
 * and transport servers and the proxies are, and GlobalState and SdkConfig are filled in before
 * AppContext.init. The run then goes through reporting, pings, connection info, config checks,
 * queries, the accelerator, the transport protocol and touch upload in turn. Latches and
 * main-looper idling wait for background tasks before results are read. All servers are stopped at
 * the end.
 */
package com.melvatia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvitix.api.analytics.INTLAnalytics;
import com.tdatamaster.tdm.TDataMaster;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.vendor.VendorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.ControlServer;
import localserver.DiagnoseServer;
import localserver.TouchCollector;
import localserver.TransportServer;

/**
 * The game's part of the network SDK, under Robolectric, with the stand-in control and diagnose
 * servers on 127.0.0.1.
 * Run: bash tools/example.sh com.melvatia.sdk.NetworkSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ControlServer control = new ControlServer();
        DiagnoseServer diagnose = new DiagnoseServer();
        // Each entry is served to the SDK as part of the control config; the diagnose port is
        // whatever free port the diagnose server bound.
        control.config.put("diagnoseSpeedIp", "127.0.0.1");
        control.config.put("diagnoseSpeedPort", String.valueOf(diagnose.port()));
        TransportServer transport = new TransportServer();
        transport.knownUsers.add(1001);
        String transportEndpoint = "127.0.0.1:" + transport.port();
        control.config.put("transportServerConfig", transportEndpoint + "_" + transportEndpoint);
        control.config.put("mainProxyIp", "127.0.0.1");
        control.config.put("mainProxyPort", "8000");
        control.config.put("backupProxyIp", "127.0.0.1");
        control.config.put("backupProxyPort", "8001");
        // The control address and the identity fields are set before AppContext.init so the SDK
        // reads them from its start.
        SdkConfig.controlHost = "127.0.0.1";
        SdkConfig.controlPort = control.port();
        GlobalState.openId = "openid-1";
        GlobalState.buildTag = "app-1";
        GlobalState.accountId = "pvp-1";
        GlobalState.serverIp = "127.0.0.1";
        GlobalState.serverPort = 7000;
        GlobalState.subPlatform = "1001";
        AppContext.init(app);

        // Builds and sends one ping report for each send count 0, 1 and 2, so the printed contents
        // show how the count changes a report.
        for (int sendCount = 0; sendCount <= 2; sendCount++) {
            GlobalState.setSendCount(sendCount);
            ReportBuilder report = ReporterFactory.createReporter(ReportType.PING).put("openid", GlobalState.openId).put("channel", "" + sendCount);
            report.report();
            System.out.println("report through send count " + sendCount + ": " + report.getContent());
        }
        System.out.println("TDataMaster received: " + TDataMaster.getInstance().events);
        System.out.println("INTLAnalytics received: " + INTLAnalytics.events);
        System.out.println("vendor brand: " + VendorManager.currentBrand());
        System.out.println("local ip: " + GlobalState.getLocalIp());
        System.out.println("mobile info: " + CellNetworkUtils.getMobileInfo(app));

        // Both observers are set before the ping and info requests so their answers reach them.
        AppContext.setPingObserver((tag, code, ip, detail) ->
                System.out.println("OnPingNotify: tag " + tag + ", code " + code + ", ip " + ip + ", delays " + detail));
        AppContext.setConnectionInfoObserver(info -> System.out.println("OnConnectionInfoNotify: " + info));
        PingReport.ping("127.0.0.1", "server", 200, 3, 1000, false, 1);
        PingReport.pingGateway("gateway", 200, 3, 1000, false, 1);
        ConnectionInfoReporter.requestConnectionInfo(app);
        // Counted down once by each of the two tasks. await gives up after 30 s and its result is
        // not checked, so the run goes on even if a task did not finish.
        CountDownLatch done = new CountDownLatch(2);
        TaskExecutor.executePingTask(done::countDown);
        TaskExecutor.executeInfoTask(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle(); // the observers are told on the main thread

        System.out.println("config fetch: " + ResConfig.checkNetInfo(GlobalState.getLocalIp(), NetInfo.obtain(app))
                + ", diagnose server " + ResConfig.getDiagnoseSpeedIp() + ":" + ResConfig.getDiagnoseSpeedPort());
        // Fixes the send count at 1 for the KartinApi calls that follow.
        GlobalState.setSendCount(1);
        KartinApi kartin = new KartinApi("device-1", SdkConfig.getSdkVersion(), "1.0");
        kartin.initLinkIp("", KartinApi.TYPE_MANUAL);
        long now = System.currentTimeMillis();
        KartinApi.QueryResult first = kartin.query(KartinApi.TYPE_MANUAL, now, 30000, "150", now);
        System.out.println("query: code " + first.code + ", " + first.message);
        // Repeats the query one second later on both time arguments, with the third argument
        // raised from 30000 to 31000, so the two answers can be compared.
        KartinApi.QueryResult second = kartin.query(KartinApi.TYPE_MANUAL, now, 31000, "150", now + 1000);
        System.out.println("query again: code " + second.code + ", " + second.message);
        // Clearing first means the next print shows only the events doReport sent.
        TDataMaster.getInstance().events.clear();
        kartin.doReport(KartinApi.TYPE_MANUAL);
        System.out.println("doReport sent: " + TDataMaster.getInstance().events);
        // the jump engine's own diagnosis, whose interval gate is still open
        JumpValuesInfo jump = new PreciseNetworkJumpAction().check(new ProbeContext(new KartinApi("device-1", SdkConfig.getSdkVersion(), "1.0")), null,
                new ProbeContext.ProbeTarget(true, 1), 200, 0, 5, 60, 20);
        System.out.println("jump check: " + jump.serialize());
        System.out.println("diagnose server received: " + diagnose.received.size() + " probes");

        Accelerator accelerator = new McAccelerator();
        // Each accelerator call is printed as made: apply the proxy, start, read statistics twice,
        // end.
        System.out.println("accelerator applyProxy: " + accelerator.applyProxy());
        // the native engine is a stand-in; binding to the cellular network needs a device
        System.out.println("accelerator startSpeed: " + accelerator.startSpeed("127.0.0.1", GlobalState.openId, 7000));
        System.out.println("accelerator statistics: proxy " + accelerator.getStatistics(true).proxyInfo
                + ", engine " + accelerator.getStatistics(true).mcStatistics);
        System.out.println("accelerator end: " + accelerator.end());

        JavaTransporter transporter = JavaTransporter.getInstance();
        // Type 101 is sent before type 104. The sleep gives the server thread 200 ms to record
        // both before its list is printed.
        System.out.println("transport auth (101): " + transporter.sendType101("hello") + ", then 104: " + transporter.transportInfo(104, "fps=60"));
        Thread.sleep(200);
        System.out.println("transport server received: " + transport.received);

        TouchCollector touches = new TouchCollector();
        // Two touch samples are uploaded between init and release.
        RealTimeTouchUpload.init("127.0.0.1", touches.port());
        RealTimeTouchUpload.upload("100", "16_17_16");
        RealTimeTouchUpload.upload("101", "16_16_18");
        RealTimeTouchUpload.release();
        // The latch is counted down by a task posted after the uploads, giving up after 10 s,
        // before the collector's list is read.
        CountDownLatch uploaded = new CountDownLatch(1);
        TaskExecutor.post(uploaded::countDown);
        uploaded.await(10, TimeUnit.SECONDS);
        System.out.println("touch collector received: " + touches.received);
        touches.stop();
        transport.stop();
        control.stop();
        diagnose.stop();
    }
}
