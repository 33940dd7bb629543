/*
 * Reads Wi-Fi facts for reporting: interface IPv4 addresses from java.net, and band, BSSID and
 * scan signal levels from WifiManager. Each public reader catches every failure and answers "" or
 * false instead of throwing.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class WifiUtil {
    private WifiUtil() {
    }

    /** The IPv4 address of the named interface, "" when it has none. */
    static String ipv4Of(String name) {
        // Returns the first IPv4 address in enumeration order; a missing interface (getByName
        // gives null) or one with only IPv6 addresses falls through to "".
        try {
            NetworkInterface nic = NetworkInterface.getByName(name);
            if (nic != null) {
                for (Enumeration<InetAddress> e = nic.getInetAddresses(); e.hasMoreElements(); ) {
                    InetAddress address = e.nextElement();
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The aux Wi-Fi's own address (wlan1). */
    public static String getWifiIpAddress() {
        return ipv4Of("wlan1");
    }

    /** The third Wi-Fi's address (wlan2). */
    public static String getWlan2Address() {
        return ipv4Of("wlan2");
    }

    private static WifiInfo connection(Context context) {
        // Looks the service up on the application context, whatever kind of context the caller
        // passes.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo();
    }

    /** Whether the connected Wi-Fi is on the 5 GHz band. */
    public static boolean is5GhzWifi(Context context) {
        try {
            int frequency = connection(context).getFrequency();
            // Frequency is in MHz and both bounds are inclusive: 5180 gives true, 2437 gives
            // false.
            return frequency >= 4900 && frequency <= 5900;
        } catch (Exception e) {
            return false;
        }
    }

    /** The BSSID of the connected access point, "" when there is none. */
    public static String getWifiMac(Context context) {
        try {
            String bssid = connection(context).getBSSID();
            // A null BSSID, as when no access point is connected, is turned into "".
            return bssid == null ? "" : bssid;
        } catch (Exception e) {
            return "";
        }
    }

    /** The levels (dBm) of the last scan, strongest first, at most ten, joined by "_". */
    public static String getScanSignal(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<Integer> levels = new ArrayList<>();
            for (ScanResult result : wifi.getScanResults()) {
                levels.add(result.level);
            }
            // Levels are negative dBm, so reverse order puts the strongest first: -70, -40, -55
            // become "-40_-55_-70".
            levels.sort(Collections.reverseOrder());
            StringBuilder sb = new StringBuilder();
            // At most ten levels are kept; an empty scan list yields "".
            for (int i = 0; i < levels.size() && i < 10; i++) {
                sb.append(i == 0 ? "" : "_").append(levels.get(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
