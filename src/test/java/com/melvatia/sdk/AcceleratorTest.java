package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.ControlServer;

/** The accelerators and network bindings, with the native engine on its stand-in and the control server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ControlServer control;

    @Before
    public void setUp() throws Exception {
        control = new ControlServer();
        SdkConfig.controlHost = "127.0.0.1";
        SdkConfig.controlPort = control.port();
        GlobalState.buildTag = "app-1";
        control.config.put("mainProxyIp", "127.0.0.1");
        control.config.put("mainProxyPort", "8000");
        control.config.put("backupProxyIp", "127.0.0.1");
        control.config.put("backupProxyPort", "8001");
        AppContext.init(app);
    }

    @After
    public void tearDown() throws Exception {
        control.stop();
    }

    @Test
    public void applyProxyFetchesTheConfigAndChecksEachProxy() throws Exception {
        McAccelerator acc = new McAccelerator();
        assertEquals(0, acc.applyProxy());
        assertEquals("127.0.0.1", acc.getProxyIp());
        assertEquals(8000, acc.getMainProxyPort());
        // proxyInfo joins main and backup as ip:port with "_" and ends in "_0".
        assertEquals("127.0.0.1:8000_127.0.0.1:8001_0", acc.getStatistics(false).proxyInfo);
        assertTrue(acc.getStatistics(true).mcStatistics.contains("127.0.0.1:8000,127.0.0.1:8001"));

        control.config.put("devKey", "4");
        assertEquals(81007, acc.applyProxy());
        control.config.put("backupProxyIp", "0.0.0.0");
        assertEquals(81006, acc.applyProxy());
        control.config.remove("mainProxyIp");
        assertEquals(81001, acc.applyProxy());
        control.stop();
        // 82000 - 1 = 81999, the code for a control server that doesn't answer.
        assertEquals(82000 - 1, acc.applyProxy()); // the server can't be reached
        assertEquals("127.0.0.1", acc.getProxyIp()); // a failure keeps the last proxy
    }

    @Test
    public void startSpeedGoesOnWithoutHooksAndStopsWhereBindingNeedsADevice() throws Exception {
        ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app));
        McAccelerator acc = new McAccelerator();
        // no native hook is set (the pointers are missing), then the cellular binding of the
        // default bind type needs android.net's socket binding, which a JVM lacks: -105
        assertEquals(80000 + 105, acc.startSpeed("127.0.0.1", "openid-1", 7000));
        assertTrue(acc.getStatistics(true).mcStatistics.contains("\"export\":\"127.0.0.1:7000\"")); // the game server
        // end answers 0 even after a start that returned an error.
        assertEquals(0, acc.end());

        control.config.put("mainProxyIp", "0.0.0.0");
        ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app));
        assertEquals(81001, acc.startSpeed("127.0.0.1", "openid-1", 7000)); // with the game server as export target
        assertEquals(81002, acc.startSpeed("127.0.0.1", "openid-1", 0)); // no export target

        Forwarder forwarder = acc.createForwarder("127.0.0.1", 7000, 1, null);
        assertEquals("127.0.0.1", forwarder.getServerIp());
        // For these arguments the forwarder reports a delay of -1.
        assertEquals(-1, forwarder.getForwardDelay(1, 0, 3, 0, 100));
    }

    @Test
    public void hybridTriesThePrimaryThenTheSecondary() throws Exception {
        ResConfig.checkNetInfo("127.0.0.1", NetInfo.obtain(app));
        McAccelerator primary = new McAccelerator();
        McAccelerator secondary = new McAccelerator();
        HybridAccelerator hybrid = new HybridAccelerator(primary, secondary);
        // The hybrid returns 80105, the same code a single accelerator gives here.
        assertEquals(80105, hybrid.startSpeed("127.0.0.1", "openid-1", 7000));
        // the secondary is active now, with the primary's delay as its reference
        assertEquals(primary.getStatistics(false).delay, hybrid.getStatistics(false).referenceDelay);
        // An identity check: the hybrid hands out the secondary's own statistics object, not a
        // copy.
        assertTrue(hybrid.getStatistics(false) == secondary.getStatistics(false));
        // applyProxy on the hybrid still reaches the control server and gets the main port 8000.
        assertEquals(0, hybrid.applyProxy());
        assertEquals(8000, hybrid.getMainProxyPort());
    }

    @Test
    public void bindingsAreMadeByTypeAndAnswerWhatRunsWithoutADevice() {
        NetworkInfo2 thirdWifi = TunnelFactory.createNetworkInfo(7);
        NetworkInfo2 cellular = TunnelFactory.createNetworkInfo(3);

        // prepareNetwork gives -105. startBinding gives -110 with its first flag set and -101 with
        // only its second flag set.
        assertEquals(-105, cellular.prepareNetwork(app));
        assertEquals(-110, cellular.startBinding(app, true, false, false));
        assertEquals(-101, cellular.startBinding(app, false, true, false));
        // the main tunnel is Robolectric's mobile network, which the cellular binding doesn't take;
        // this phone's vendor (OTHER) has no third Wi-Fi
        assertEquals(-1, cellular.getAuxState(app));
        assertEquals(0, thirdWifi.getAuxState(app));
        // resolveHost needs no binding to turn localhost into 127.0.0.1.
        assertEquals("127.0.0.1", cellular.resolveHost("localhost"));
    }
}
