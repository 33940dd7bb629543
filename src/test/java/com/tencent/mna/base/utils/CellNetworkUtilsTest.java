package com.tencent.mna.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellNetworkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void connectWifi() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        assertEquals(2, CellNetworkUtils.getNetworkType(app)); // Robolectric's default: mobile EDGE
        connectWifi();
        assertEquals(CellNetworkUtils.TYPE_WIFI, CellNetworkUtils.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(CellNetworkUtils.TYPE_NONE, CellNetworkUtils.getNetworkType(app));
        assertEquals(CellNetworkUtils.TYPE_UNKNOWN, CellNetworkUtils.getNetworkType(null));
        assertTrue(CellNetworkUtils.isCellNetwork(5));
        assertFalse(CellNetworkUtils.isCellNetwork(CellNetworkUtils.TYPE_WIFI));
    }

    @Test
    public void mobileInfoOfWifiReadsBackFromItsString() {
        connectWifi();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        ShadowWifiInfo shadowInfo = shadowOf(wifi.getConnectionInfo());
        shadowInfo.setBSSID("02:00:00:00:00:01");
        shadowInfo.setRssi(-55);
        shadowInfo.setFrequency(5180);

        CellNetworkUtils.MobileInfo info = CellNetworkUtils.getMobileInfo(app);
        assertTrue(info.isWifi());
        assertEquals(-55, info.dbm);
        assertEquals("02:00:00:00:00:01", info.bssOrCellId);
        assertEquals(WifiUtil.getWifiMac(app), info.wifiMac);
        assertEquals(ProviderRegistry.getCellId(app), info.cellId);
        assertTrue(WifiUtil.is5GhzWifi(app));

        CellNetworkUtils.MobileInfo back = CellNetworkUtils.MobileInfo.parse(info.toString());
        assertEquals(info.toString(), back.toString());
        assertEquals(CellNetworkUtils.TYPE_UNKNOWN, CellNetworkUtils.MobileInfo.parse("not json").networkType);
        assertEquals(-1, CellNetworkUtils.MobileInfo.parse("").bestDelay);
    }

    @Test
    public void gatewayAndDnsComeFromTheActiveLink() throws Exception {
        LinkProperties link = new LinkProperties();
        RouteInfo route = ReflectionHelpers.callConstructor(RouteInfo.class,
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.1")));
        ReflectionHelpers.callInstanceMethod(link, "addRoute", ClassParameter.from(RouteInfo.class, route));
        ReflectionHelpers.callInstanceMethod(link, "addDnsServer",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.53")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        assertEquals("192.0.2.1", CellNetworkUtils.getNetworkState(app).route.gateway);
        assertEquals("192.0.2.1", MobileSignalUtils.getGatewayIp(app));
        assertEquals("192.0.2.53", CellNetworkUtils.getDnsServerIp(app));
        // no VPN interface on this machine
        assertFalse(CellNetworkUtils.isVpnOpen(app, "CHECK_ALL_VPN_IP"));
        assertFalse(CellNetworkUtils.isVpnInterfaceOpen(CellNetworkUtils.getNetInterfaces(app), "CHECK_ALL_VPN_IP"));
        assertFalse(CellNetworkUtils.isVpnInterfaceOpen(null, "CHECK_ALL_VPN_IP"));
    }

    @Test
    public void listenersAreToldOfAChangeOfNetworkType() {
        SdkConfig.controlHost = "127.0.0.1"; // no control server here: its fetch is refused
        AppContext.init(app);
        List<Integer> changes = new ArrayList<>();
        NetworkChangeReceiver.NetworkListener listener = (type, state) -> changes.add(type);
        NetworkChangeReceiver.addListener(listener);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.isEmpty()); // same type: no change

        connectWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CellNetworkUtils.TYPE_WIFI), changes);
        assertTrue(NetworkChangeReceiver.getLastChangeTime() > 0);
        NetworkChangeReceiver.removeListener(listener);
    }

    @Test
    public void nicSnapshotsShowWhatChanged() {
        NicUtils.NicSnapshot before = NicUtils.snapshot();
        assertTrue(before.nics.containsKey("lo"));
        assertEquals("", NicUtils.format(NicUtils.compare(before, NicUtils.snapshot())));

        NicUtils.NicSnapshot after = NicUtils.snapshot();
        after.nics.put("tun9", "up [10.8.0.2]");
        after.nics.put("lo", "down []");
        before.nics.put("wlan9", "up []");
        assertEquals("~lo;+tun9;-wlan9", NicUtils.format(NicUtils.compare(before, after)));
    }

    @Test
    public void deviceIdIsKeptAndItsKeyIsItsCrc() {
        String id = AppContextHolder.getDeviceId(app, false);
        assertEquals(36, id.length());
        assertEquals(id, AppContextHolder.getDeviceId(app, false));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AppContextHolder.getDeviceId(app, true));
        assertEquals("", AppContextHolder.getDeviceId(null, true));

        assertEquals(0xd87f7e0cL, DeviceUtils.hashDeviceId("test"));
        assertEquals(0, DeviceUtils.hashDeviceId(""));
        assertEquals(DeviceUtils.hashDeviceId(id), AppContextHolder.getDeviceKey(id));
        assertNotEquals(DeviceUtils.hashDeviceId("a"), DeviceUtils.hashDeviceId("b"));
        assertFalse(AppContextHolder.isEmulator());
        assertEquals(app.getPackageName(), DeviceUtils.getPackageName(app));
    }

    @Test
    public void locationPermissionIsFineOrCoarse() {
        assertFalse(PermissionUtils.hasLocationPermission(app));
        assertFalse(PermissionUtils.hasPhonePermission(null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(PermissionUtils.hasPermission(app, PermissionUtils.RequestType.REQ_TYPE_ALWAYS));
    }
}
