/*
 * Gathers connection facts: the active network's type code, Wi-Fi and cell signal, cell identity,
 * local interface addresses, default gateway, DNS server and VPN state. The type comes from
 * ConnectivityManager, and mobile connections are mapped to a generation by MobileSignalUtils.
 * Address lookups walk NetworkInterface and sort interfaces by name prefix into Wi-Fi, cellular
 * and VPN slots. Results come back in small mutable holders whose strings start as "" and whose
 * type codes start at TYPE_UNKNOWN. Failures in system calls are caught and leave those defaults
 * in place.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.melvatia.sdk.NetInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts. Network types: -1 unknown or error, 0 none, 1 Wi-Fi, 2..5 the mobile
 * generations 2G..5G. Every call takes a null context.
 */
public final class CellNetworkUtils {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    /**
     * Matched with startsWith, so "rmnet" also covers names such as "rmnet_data0". "ppp0" matches
     * both this list and VPN_NICS, so the checking order decides which slot it fills.
     */
    private static final String[] CELL_NICS = {"rmnet", "ccmni", "pdp", "ppp0", "seth", "v4-rmnet"};
    private static final String[] VPN_NICS = {"tun", "ppp", "ipsec"};
    /**
     * Volatile so that a value written on one thread is seen on others.
     */
    private static volatile String dualMobileIface = "";

    private CellNetworkUtils() {
    }

    /** One connection's facts; toString() gives JSON that parse() reads back. */
    public static class MobileInfo {
        /**
         * getMobileInfo always sets networkType and netType to the same code.
         */
        public int networkType = TYPE_UNKNOWN;
        public int netType = TYPE_UNKNOWN;
        /**
         * wifiSignal is a level from 0 to 4 and wifiSignalValue is the raw RSSI in dBm. The
         * cellSignal pair copies signalLevel and signalDbm.
         */
        public int wifiSignal;
        public int wifiSignalValue;
        public int cellSignal;
        public int cellSignalValue;
        public String wifiMac = "";
        public String cellId = "";
        public int signalDbm;
        public int signalLevel;
        public int sinr;
        public int rsrp;
        public int rsrq;
        public int cqi;
        public String cellLacCid = "";
        public String bandsPair = "";
        /**
         * dbm and bssOrCellId take either the Wi-Fi value or the cellular value, depending on
         * networkType.
         */
        public int dbm;
        public String bssOrCellId = "";
        public int bestDelay = -1;

        public boolean isWifi() {
            return networkType == TYPE_WIFI;
        }

        @Override
        public String toString() {
            // Gson writes every non-transient field under its Java name, so renaming a field
            // changes the JSON keys and stops parse from reading strings written earlier.
            return new Gson().toJson(this);
        }

        /** The info that toString() wrote; a default one for empty or bad input. */
        public static MobileInfo parse(String json) {
            try {
                // Gson returns null for null or empty input and throws on malformed JSON; both
                // cases fall back to a default instance. Keys missing from the JSON keep their
                // field initialisers because Gson builds the object through the no-arg
                // constructor.
                MobileInfo info = new Gson().fromJson(json, MobileInfo.class);
                if (info != null) {
                    return info;
                }
            } catch (Exception ignored) {
            }
            return new MobileInfo();
        }
    }

    /** A snapshot of the active network: its VPN and local address, the third Wi-Fi's address, the default gateway. */
    public static class NetworkState {
        /**
         * The holders are final, so callers fill them in place rather than replacing them.
         */
        public final NetInfo netInfo = new NetInfo();
        public final ThirdWifi thirdWifi = new ThirdWifi();
        public final Route route = new Route();

        public static class ThirdWifi {
            public String localIp = "";
        }

        public static class Route {
            public String gateway = "";
        }
    }

    /** An interface's name and IPv4 address ("" when none). */
    public static class Nic {
        public String name = "";
        public String ip = "";
    }

    public static class LocalIpInfo {
        public final Nic wifi = new Nic();
        public final Nic cell = new Nic();
        public final Nic vpn = new Nic();

        /** The local address on the given network type: Wi-Fi's, the cellular one's, else "". */
        public String getLocalIp(int networkType) {
            // Type 0 (none), -1 (unknown) and any value outside 1..5 all give "".
            if (networkType == TYPE_WIFI) {
                return wifi.ip;
            }
            return isCellNetwork(networkType) ? cell.ip : "";
        }
    }

    /** The interfaces ping may bind to while a VPN is open, in order of preference, and the VPN's own. */
    public static class NetInterfaces {
        public final Nic primary = new Nic();
        public final Nic secondary = new Nic();
        public final Nic fallback = new Nic();
        public final Nic vpn = new Nic();
    }

    /**
     * A null context makes getSystemService throw a NullPointerException. Every public caller
     * wraps this in a try, so the exception becomes that caller's fallback result.
     */
    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static int getNetworkType(Context context) {
        try {
            // A missing network, or one that is not yet connected, counts as none rather than
            // unknown. Only an exception gives -1.
            NetworkInfo info = connectivity(context).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile connections the generation comes from MobileSignalUtils, not from the
                // two-argument overload below.
                return MobileSignalUtils.getMobileSubType(context);
            }
            // Any other transport type, such as Ethernet, is reported as none.
            return TYPE_NONE;
        } catch (Exception e) {
            return TYPE_UNKNOWN;
        }
    }

    /** The generation (2..5) of a mobile network, 0 when its subtype is unknown. */
    public static int getNetworkType(Context context, NetworkInfo info) {
        // getSubtype is called with no null check, so info must not be null. For example,
        // NETWORK_TYPE_LTE gives 4, NETWORK_TYPE_NR gives 5, and IWLAN is grouped with 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                // An unlisted subtype maps to TYPE_NONE, which isCellNetwork rejects.
                return TYPE_NONE;
        }
    }

    public static boolean isCellNetwork(int type) {
        // Only the generation codes 2..5 count as cellular; Wi-Fi's code 1 does not.
        return type >= 2 && type <= 5;
    }

    public static boolean isWifiType(int type) {
        return type == TYPE_WIFI;
    }

    public static String getChangeName(int type) {
        switch (type) {
            case TYPE_NONE:
                return "NONE";
            case TYPE_WIFI:
                return "WIFI";
            case 2:
            case 3:
            case 4:
            case 5:
                // For example, 4 gives "4G". The code -1 and any value above 5 give "UNKNOWN".
                return type + "G";
            default:
                return "UNKNOWN";
        }
    }

    /** Never null: the connection's type, Wi-Fi signal, and the cell's signal and identity. */
    public static MobileInfo getMobileInfo(Context context) {
        MobileInfo info = new MobileInfo();
        // This runs before the null check, so a null context still returns a typed info. Its type
        // is -1, from the exception caught inside getNetworkType.
        info.networkType = info.netType = getNetworkType(context);
        if (context == null) {
            return info;
        }
        if (info.isWifi()) {
            try {
                // The Wi-Fi service is taken from the application context. If this fails, both
                // Wi-Fi signal fields stay 0.
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                info.wifiSignalValue = wifi.getRssi();
                // With 5 levels, calculateSignalLevel maps the RSSI into a level from 0 to 4.
                info.wifiSignal = WifiManager.calculateSignalLevel(info.wifiSignalValue, 5);
            } catch (Exception ignored) {
            }
        }
        // This runs whatever the network type is, so the cellular fields are filled even while
        // Wi-Fi is active.
        MobileSignalUtils.fillMobileInfo(context, info, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
        info.cellSignal = info.signalLevel;
        info.cellSignalValue = info.signalDbm;
        info.cellId = ProviderRegistry.getCellId(context);
        info.wifiMac = WifiUtil.getWifiMac(context);
        // On Wi-Fi, dbm is the RSSI and bssOrCellId is the Wi-Fi MAC. Otherwise they take the
        // cell's signalDbm and cellLacCid, which also holds when there is no network (type 0).
        info.dbm = info.isWifi() ? info.wifiSignalValue : info.signalDbm;
        info.bssOrCellId = info.isWifi() ? info.wifiMac : info.cellLacCid;
        return info;
    }

    public static NetworkState getNetworkState(Context context) {
        NetworkState state = new NetworkState();
        // The local IP is chosen by type: the wlan address on Wi-Fi, the cellular address on types
        // 2..5, and "" otherwise.
        LocalIpInfo local = getLocalIpInfo(context);
        state.netInfo.networkType = getNetworkType(context);
        state.netInfo.localIp = local.getLocalIp(state.netInfo.networkType);
        state.netInfo.vpnIp = local.vpn.ip;
        state.thirdWifi.localIp = WifiUtil.getWlan2Address();
        try {
            ConnectivityManager cm = connectivity(context);
            // A null active network or null link properties throws inside the try and leaves the
            // gateway as "".
            LinkProperties link = cm.getLinkProperties(cm.getActiveNetwork());
            for (RouteInfo route : link.getRoutes()) {
                // The first default route with an IPv4 gateway wins. IPv6 gateways are skipped, so
                // a network with only IPv6 routes leaves the gateway as "".
                if (route.isDefaultRoute() && route.hasGateway() && route.getGateway() instanceof Inet4Address) {
                    state.route.gateway = route.getGateway().getHostAddress();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return state;
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String ipv4(NetworkInterface nic) {
        // Returns the first IPv4 address in enumeration order. An interface with only IPv6
        // addresses gives "".
        for (InetAddress address : Collections.list(nic.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return "";
    }

    /**
     * The slot is keyed on its name, so only the first interface of each kind is kept. For
     * example, wlan1 is ignored once wlan0 has filled the slot.
     */
    private static void setIfEmpty(Nic nic, String name, String ip) {
        if (nic.name.isEmpty()) {
            nic.name = name;
            nic.ip = ip;
        }
    }

    /** The IPv4 addresses of the up Wi-Fi, cellular and VPN interfaces. */
    public static LocalIpInfo getLocalIpInfo(Context context) {
        LocalIpInfo info = new LocalIpInfo();
        try {
            // Only interfaces that are up and have an IPv4 address count, taken in
            // NetworkInterface enumeration order.
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nic.getName();
                String ip = ipv4(nic);
                if (!nic.isUp() || ip.isEmpty()) {
                    continue;
                }
                // Cellular prefixes are tested before VPN prefixes here, so "ppp0" is filed as
                // cellular.
                if (name.startsWith("wlan")) {
                    setIfEmpty(info.wifi, name, ip);
                } else if (startsWithAny(name, CELL_NICS)) {
                    setIfEmpty(info.cell, name, ip);
                } else if (startsWithAny(name, VPN_NICS)) {
                    setIfEmpty(info.vpn, name, ip);
                }
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    public static String getGatewayIp(Context context, int networkType) {
        return MobileSignalUtils.getGatewayIp(context);
    }

    /** The active network's first IPv4 DNS server, "" when there is none. */
    public static String getDnsServerIp(Context context) {
        try {
            ConnectivityManager cm = connectivity(context);
            // IPv6 servers are skipped. The first IPv4 server in the link's list order is
            // returned.
            for (InetAddress dns : cm.getLinkProperties(cm.getActiveNetwork()).getDnsServers()) {
                if (dns instanceof Inet4Address) {
                    return dns.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** With "CHECK_ALL_VPN_IP": whether any VPN interface is up with an address; else whether the active network is a VPN. */
    public static boolean isVpnOpen(Context context, String mode) {
        // The two modes can disagree. CHECK_ALL_VPN_IP finds an up tun or ipsec interface with an
        // IPv4 address even when the VPN is not the default network. Any other mode, including
        // null, asks ConnectivityManager about the active network only.
        if ("CHECK_ALL_VPN_IP".equals(mode)) {
            return !getLocalIpInfo(context).vpn.ip.isEmpty();
        }
        try {
            ConnectivityManager cm = connectivity(context);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * primary gets the interface name of the active network, left as "" while that network is a
     * VPN. The walk below fills vpn, then secondary with the first cellular interface, then
     * fallback with the first other interface. Only the names of primary are set here; its ip
     * stays "".
     */
    public static NetInterfaces getNetInterfaces(Context context) {
        NetInterfaces conf = new NetInterfaces();
        try {
            ConnectivityManager cm = connectivity(context);
            Network active = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            if (caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                String name = cm.getLinkProperties(active).getInterfaceName();
                conf.primary.name = name == null ? "" : name;
            }
        } catch (Exception ignored) {
        }
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nic.getName();
                // Loopback interfaces are skipped. Unlike getLocalIpInfo, an interface with no
                // IPv4 address still claims its slot, and its ip is left as "".
                if (!nic.isUp() || nic.isLoopback()) {
                    continue;
                }
                // VPN prefixes are tested first here, so "ppp0" fills the vpn slot, the opposite
                // of getLocalIpInfo.
                if (startsWithAny(name, VPN_NICS)) {
                    setIfEmpty(conf.vpn, name, ipv4(nic));
                } else if (startsWithAny(name, CELL_NICS)) {
                    setIfEmpty(conf.secondary, name, ipv4(nic));
                } else if (!name.equals(conf.primary.name)) {
                    setIfEmpty(conf.fallback, name, ipv4(nic));
                }
            }
        } catch (Exception ignored) {
        }
        return conf;
    }

    public static boolean isVpnInterfaceOpen(NetInterfaces conf, String mode) {
        // The result is true when a VPN-prefixed interface was up at the moment conf was built.
        return conf != null && !conf.vpn.name.isEmpty();
    }

    /** Keeps the interface of vivo's second cellular network ("" when it is gone). */
    public static void setDualMobileIface(String iface) {
        // A null argument is stored as "", so readers never see null.
        dualMobileIface = iface == null ? "" : iface;
    }
}
