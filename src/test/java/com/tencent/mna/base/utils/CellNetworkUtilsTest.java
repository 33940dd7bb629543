/*
 * Tests how CellNetworkUtils and its neighbours read network state from Robolectric's
 * ConnectivityManager shadow. Gateway and DNS come from the active link's properties. Broadcasts
 * that change the network type reach NetworkChangeReceiver listeners. NicUtils snapshots of
 * network interfaces are compared to name what changed. Broadcasts are delivered only when the
 * main looper is idled, so each send is followed by an idle.
 */
package com.tencent.mna.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Looper;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellNetworkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Makes the active network a connected Wi-Fi one; this type change is what the receiver
     * reports.
     */
    private void connectWifi() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void gatewayAndDnsComeFromTheActiveLink() throws Exception {
        LinkProperties link = new LinkProperties();
        // RouteInfo and the LinkProperties setters are reached through reflection, and a route
        // holding only a gateway address supplies the gateway read back below.
        RouteInfo route = ReflectionHelpers.callConstructor(RouteInfo.class,
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.1")));
        ReflectionHelpers.callInstanceMethod(link, "addRoute", ClassParameter.from(RouteInfo.class, route));
        ReflectionHelpers.callInstanceMethod(link, "addDnsServer",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.53")));
        // The link is attached to the active network, since that is the link the utilities read.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        assertEquals("192.0.2.1", CellNetworkUtils.getNetworkState(app).route.gateway);
        // Both gateway readers must agree on the route's gateway.
        assertEquals("192.0.2.1", MobileSignalUtils.getGatewayIp(app));
        assertEquals("192.0.2.53", CellNetworkUtils.getDnsServerIp(app));
        // no VPN interface on this machine
        assertFalse(CellNetworkUtils.isVpnOpen(app, "CHECK_ALL_VPN_IP"));
        assertFalse(CellNetworkUtils.isVpnInterfaceOpen(CellNetworkUtils.getNetInterfaces(app), "CHECK_ALL_VPN_IP"));
        // A null interface list counts as no VPN.
        assertFalse(CellNetworkUtils.isVpnInterfaceOpen(null, "CHECK_ALL_VPN_IP"));
    }

    @Test
    public void listenersAreToldOfAChangeOfNetworkType() {
        SdkConfig.controlHost = "127.0.0.1"; // no control server here: its fetch is refused
        AppContext.init(app);
        List<Integer> changes = new ArrayList<>();
        // Records only the new type of each change.
        NetworkChangeReceiver.NetworkListener listener = (type, state) -> changes.add(type);
        NetworkChangeReceiver.addListener(listener);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.isEmpty()); // same type: no change

        connectWifi();
        // Switching to Wi-Fi first makes this broadcast a change, reported once with TYPE_WIFI,
        // and it stamps the last change time.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CellNetworkUtils.TYPE_WIFI), changes);
        assertTrue(NetworkChangeReceiver.getLastChangeTime() > 0);
        // The listener was registered through a static method, so it is removed to keep it out of
        // other tests.
        NetworkChangeReceiver.removeListener(listener);
    }

    @Test
    public void nicSnapshotsShowWhatChanged() {
        // A snapshot maps interface names to a state string, and the loopback interface must be
        // present.
        NicUtils.NicSnapshot before = NicUtils.snapshot();
        assertTrue(before.nics.containsKey("lo"));
        // Two snapshots taken back to back compare equal and format to an empty string.
        assertEquals("", NicUtils.format(NicUtils.compare(before, NicUtils.snapshot())));

        NicUtils.NicSnapshot after = NicUtils.snapshot();
        // Worked case: tun9 exists only after, lo changed state and wlan9 exists only before,
        // giving ~ for changed, + for added and - for removed, joined by ;.
        after.nics.put("tun9", "up [10.8.0.2]");
        after.nics.put("lo", "down []");
        before.nics.put("wlan9", "up []");
        assertEquals("~lo;+tun9;-wlan9", NicUtils.format(NicUtils.compare(before, after)));
    }
}
