/*
 * Adapts the vendor interface to vivo devices by reaching vendor-only platform APIs through
 * reflection and passing their results into standard Android network requests. Auxiliary and third
 * Wi-Fi requests build NetworkRequests with an extended transport type and, on Android S and
 * later, a WifiNetworkSpecifier band; the auxiliary path derives that band from the current
 * connection and a secure setting via bandFromFrequency and resolveAuxBand. Dual mobile data first
 * goes through isDualMobileSupported, which caches an authentication state and refreshes
 * usableResultCode, and the enabled and connected checks then read that code.
 * requestDualMobileNetwork registers a dynamic proxy whose DualMobileDpHandler turns interface
 * events into NetworkCallback calls, and releaseDualMobileNetwork unregisters it.
 */
package com.tencent.mna.base.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.HostUtils;
import com.melvatia.sdk.CommonUtils;
import com.melvatia.sdk.ResConfig;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.BuildInfo;
import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.utils.WifiUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class VivoVendor extends BaseVendor {

    /**
     * Result of the dual mobile authentication in isDualMobileSupported; AUTH_IDEL means it has
     * not completed yet.
     */
    private enum AuthState {
        AUTH_SUCCESS,
        AUTH_FAILED,
        AUTH_IDEL
    }

    /**
     * Dynamic proxy handler for VTurboNddsNetworkCallback, forwards iface changes to a NetworkCallback
     */
    public static class DualMobileDpHandler implements InvocationHandler {

        /**
         * Target of forwarded events; set to null to detach, after which interface changes are
         * still logged but no longer delivered.
         */
        private ConnectivityManager.NetworkCallback callback;
        /**
         * Answered for hashCode and toString on the proxy and copied from the callback by
         * refreshDescription; both keep their last values when the callback is cleared, so the
         * proxy's hash does not change after detaching.
         */
        private int callbackHash = 0;
        private String description = "VivoDualMobileDpHandler@0";
        /**
         * Prefix for description; when it is empty, the callback's own toString is used instead.
         */
        private String ifaceClassName;

        DualMobileDpHandler(ConnectivityManager.NetworkCallback callback, String ifaceClassName) {
            this.callback = callback;
            this.ifaceClassName = ifaceClassName;
            refreshDescription();
        }

        /**
         * Passing null detaches the handler without touching callbackHash or description, because
         * refreshDescription returns early on a null callback.
         */
        public void setCallback(ConnectivityManager.NetworkCallback callback) {
            this.callback = callback;
            refreshDescription();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            if (null == method) {
                return null;
            }
            try {
                // Only onNddsIfaceChanged is forwarded. equals, hashCode and toString are answered
                // here because a dynamic proxy routes them through invoke too. Every other method
                // is logged and returns null.
                switch (method.getName()) {
                    case "onNddsIfaceChanged":
                        // Events with any other argument count are ignored. The first argument is
                        // read as the interface name and the second as an action code; a wrong
                        // type throws ClassCastException, which the outer catch logs before
                        // returning null.
                        if (args != null && args.length == 2) {
                            String netIface = (String) args[0];
                            int action = (Integer) args[1];

                            Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, netIface:" + netIface + ", action:" + action);

                            if (null != callback) {
                                // Below Android M nothing is forwarded. Actions 0 and 2 record the
                                // interface in CellNetworkUtils and report it as available, action
                                // 1 clears the recorded interface and reports a loss, and any
                                // other action is dropped. The Network passed on comes from
                                // getDualMobileNetworkByIface and is null when that lookup fails.
                                if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.M) {
                                    if (action == 0) {
                                        Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action UP");
                                        CellNetworkUtils.setDualMobileIface(netIface);
                                        callback.onAvailable(getDualMobileNetworkByIface(netIface));

                                    } else if (action == 1) {
                                        Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action DOWN");
                                        CellNetworkUtils.setDualMobileIface("");
                                        callback.onLost(getDualMobileNetworkByIface(netIface));

                                    } else if (action == 2) {
                                        Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action UPDATE");
                                        CellNetworkUtils.setDualMobileIface(netIface);
                                        callback.onAvailable(getDualMobileNetworkByIface(netIface));

                                    }
                                }
                            }
                        }
                        return null;

                    case "equals":
                        if (args == null || args.length != 1) {
                            return false;
                        }
                        // Identity comparison: a proxy equals only the very same proxy instance.
                        return (proxy != null && proxy == args[0]);

                    case "hashCode":
                        return callbackHash;

                    case "toString":
                        return description;

                    default:
                        Logger.d("VivoDualMobileDpHandler Dynamic proxy invoke others, method name:" + method.getName() + " not handled.");
                        break;
                }
            } catch (Throwable t) {
                Logger.d("VivoDualMobileDpHandler Dynamic proxy invoke failed, throwable:" + t.getMessage());
            }
            return null;
        }

        private void refreshDescription() {
            if (null == callback) {
                return;
            }
            callbackHash = callback.hashCode();
            if (!TextUtils.isEmpty(ifaceClassName)) {
                description = ifaceClassName + "@" + Integer.toHexString(callbackHash);
            } else {
                description = callback.toString();
            }
        }
    }

    /**
     * Band flags passed to WifiNetworkSpecifier.Builder.setBand; BAND_NONE is what resolveAuxBand
     * returns when no band can be chosen, and requestAuxNetwork then sets no specifier.
     */
    public static int BAND_DEFAULT = 1;
    public static int BAND_NONE = 2;
    public static int BAND_5G = 1 << 29;
    public static int BAND_6G = 1 << 30;

    /**
     * Set together by requestDualMobileNetwork and cleared together by a successful
     * releaseDualMobileNetwork; a non-null callbackProxy marks a registration that release still
     * has to undo.
     */
    private volatile Object callbackProxy = null;
    private volatile DualMobileDpHandler dualHandler = null;

    /**
     * authState is only touched inside the synchronized isDualMobileSupported. usableResultCode is
     * volatile because isDualMobileEnabled and isDualMobileConnected read it without that lock.
     */
    private volatile AuthState authState = AuthState.AUTH_IDEL;
    private volatile int usableResultCode = -1;

    /**
     * Resolves an interface name to a Network by calling a static vendor method through
     * reflection. Returns null for a null or empty name, below Android M, or when the class
     * lookup, method lookup or call fails; failures are only logged.
     */
    private static Network getDualMobileNetworkByIface(String iface) {
        if (null == iface || iface.isEmpty()) {
            return null;
        }
        if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            Class cls = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method networkMethod = cls.getMethod("getVTurboNetworkByIface", String.class);
            networkMethod.setAccessible(true);
            return (Network) networkMethod.invoke(null, iface);

        } catch (Exception e) {
            Logger.e("getDualMobileNetworkByIface failed for exception:" + e);
        }

        return null;
    }

    /**
     * Frequencies strictly between 2000 and 5000 stay BAND_DEFAULT. For example, 5180 and 5745
     * give BAND_5G and 6115 gives BAND_6G, while exactly 5000 or anything above 7125 stays
     * BAND_DEFAULT.
     */
    private static int bandFromFrequency(int frequency) {

        int band = BAND_DEFAULT;
        // Values at or below 2000, such as 0 or a negative reading, pass this check but match
        // neither range below, so they also stay BAND_DEFAULT.
        if (frequency <= 2000 || frequency >= 5000) {
            if (frequency > 5000 && frequency < 5925) {
                // 5GHz WLAN
                band = BAND_5G;
            } else if (frequency >= 5925 && frequency <= 7125) {
                // 6GHz WLAN
                band = BAND_6G;
            }
        }

        return band;
    }

    /**
     * Picks the band for wlan1 as whichever of default, 5G and 6G neither the current connection
     * nor wlan2 uses. For example, currentBand BAND_5G with wlan2Band BAND_DEFAULT gives BAND_6G,
     * and BAND_6G with BAND_5G gives BAND_DEFAULT. Equal inputs such as BAND_5G twice, or any
     * BAND_NONE input, match no branch and return BAND_NONE.
     */
    static private int resolveAuxBand(int currentBand, int wlan2Band) {
        int wlan1Band = BAND_NONE;
        if ((currentBand == BAND_DEFAULT && wlan2Band == BAND_5G)) {
            wlan1Band = BAND_6G;
        } else if ((currentBand == BAND_DEFAULT && wlan2Band == BAND_6G)) {
            wlan1Band = BAND_5G;
        } else if ((currentBand == BAND_5G && wlan2Band == BAND_DEFAULT)) {
            wlan1Band = BAND_6G;
        } else if ((currentBand == BAND_6G && wlan2Band == BAND_DEFAULT)) {
            wlan1Band = BAND_5G;
        } else if ((currentBand == BAND_5G && wlan2Band == BAND_6G) || (currentBand == BAND_6G && wlan2Band == BAND_5G)) {
            wlan1Band = BAND_DEFAULT;
        }
        return wlan1Band;
    }

    /**
     * Combines the wlan2 band read from the secure setting, which falls back to BAND_DEFAULT when
     * absent, with the band of the current connection's frequency, then lets resolveAuxBand
     * choose. For example, a setting of BAND_DEFAULT and a connection on 5745 MHz give BAND_6G.
     */
    private int getAuxWifiBand(Context ctx) {
        // set band from settings
        int useBand4Wlan2 = Settings.Secure.getInt(ctx.getContentResolver(),
                "persist.sys.thirdwifi.band", BAND_DEFAULT);

        // band of the current wlan connection
        WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wlanBand = bandFromFrequency(manager.getConnectionInfo().getFrequency());

        int wlan1Band = resolveAuxBand(wlanBand, useBand4Wlan2);
        Logger.d("requestAuxWifiNetwork getAuxWifiBandWhenExistWlan2 wlanBand0:" + wlanBand + ", wlanBand2:" + useBand4Wlan2 + ", wlanBand1:" + wlan1Band);
        return wlan1Band;
    }

    @Override
    public Vendor.VendorBrand getBrand() {
        return Vendor.VendorBrand.VIVO;
    }

    @Override
    public int openAuxWifiSettings(Context context) {
        try {
            // Opens an explicit settings component. FLAG_ACTIVITY_NEW_TASK is required because the
            // context may not be an Activity. Any failure, such as the component not existing, is
            // logged and reported as -4 instead of thrown; 0 means the activity was started.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$VivoAuxiliaryWifiSettingsActivity"));
            context.startActivity(intent);
            return 0;
        } catch (Throwable t) {
            Logger.i("VivoVendor goToEnableAuxWifiSystemSettingsPage failed for exception:" + t);
            return -4;
        }
    }

    @Override
    public int openDualMobileSettings(Context context) {
        try {
            // Same return contract as openAuxWifiSettings, but the screen is reached through an
            // implicit action instead of an explicit component.
            String action = "vivo.settings.data_network_acceleration_setting";
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        } catch (Throwable t) {
            Logger.i("VivoVendor goToEnableDualMobileSystemSettingsPage failed for exception:" + t);
            return -4;
        }
    }

    @Override
    public int getTransportType(Context ctx) {
        return getTransportTypeByField("TRANSPORT_EXTWIFI", 11);
    }

    /**
     * Makes the same lookup as getTransportType, so auxiliary and third Wi-Fi requests ask for the
     * same transport value.
     */
    public int getExtWifiTransport(Context ctx) {
        return getTransportTypeByField("TRANSPORT_EXTWIFI", 11);
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {

        boolean enabled = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // The dual Wi-Fi state method is looked up reflectively on WifiManager. Any nonzero
            // state counts as enabled, and any lookup, call or cast failure is swallowed and reads
            // as disabled.
            Class<?> WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method getDualWifiEnabledState = WifiManagerClass.getMethod("getDualWifiEnabledState");
            getDualWifiEnabledState.setAccessible(true);
            int res = (int) getDualWifiEnabledState.invoke(wifiManager);
            Logger.i("getDualWifiEnabledState status = " + res);
            enabled = (res != 0);
        } catch (Exception e) {
        }
        return enabled;
    }

    @Override
    public boolean checkSupportAuxWifi(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Returns the vendor supportDualWifi flag; a missing method or a failed call gives
            // false.
            Class<?> WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method supportDualWifi = WifiManagerClass.getMethod("supportDualWifi");
            supportDualWifi.setAccessible(true);
            return (boolean) supportDualWifi.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isThirdWifiSupported(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Same reflective pattern with supportTripleWifi, except that the failure is logged.
            Class<?> WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method supportTripleWifi = WifiManagerClass.getMethod("supportTripleWifi");
            supportTripleWifi.setAccessible(true);
            return (boolean) supportTripleWifi.invoke(wifiManager);
        } catch (Exception e) {
            Logger.e("checkSupportThirdWifi failed for exception:" + e);
            return false;
        }
    }

    @Override
    public boolean isVendor() {
        // Matches when the manufacturer contains either brand name, or when the device equals
        // PD1824 whatever the manufacturer.
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName)
                || CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mAlternateName)
                || BuildInfo.DEVICE.equalsIgnoreCase("PD1824");
    }

    /**
     * Maps codes from getVTurboNetworkDualDataUsable to text for logs only; the decisions are made
     * by the three predicates below.
     */
    private String describeResultCode(int code) {
        switch (code) {
            case 0:
                return "Success";
            case -1:
                return "Failed, Device not support";
            case -2:
                return "Failed, Not allow list";
            case -3:
                return "Failed, Not insert dual sim";
            case -4:
                return "Failed, User switch disable";
            case -5:
                return "Failed, Sim Freq Not match";
            case -6:
                return "Failed, Dual sim inserted but Not both enable";
            default:
                return "Failed, Unknown error code: " + code;
        }
    }

    /**
     * The predicates form three nested levels. isValidResultCode rejects -1 and -2 and decides
     * supported. isUsableCode also rejects -3, -4 and -6 and decides enabled. isUsableResult
     * accepts only 0 and decides connected. For example, -5 is supported and enabled but not
     * connected, an unlisted code such as -7 behaves the same, and the initial -1 fails all three.
     */
    private boolean isValidResultCode(int code) {
        return code != -1 && code != -2;
    }

    private boolean isUsableCode(int code) {
        if (!isValidResultCode(code)) {
            return false;
        }
        return code != -4 && code != -3 && code != -6;
    }

    private boolean isUsableResult(int code) {
        if (!isUsableCode(code)) {
            return false;
        }
        return code == 0;
    }

    /**
     * Check if Vivo dual mobile is supported.
     * The authentication result is cached after the first check.
     * @return true/false
     */
    @Override
    public synchronized boolean isDualMobileSupported(Context context) {
        try {
            // The class lookup sits outside the auth block. If the class is missing, the outer
            // catch returns false while authState stays AUTH_IDEL, so the next call tries again.
            Class<?> vtnmCls = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            // Authentication runs at most once. Only a result of 0 sets AUTH_SUCCESS; a nonzero
            // result or any exception fixes authState at AUTH_FAILED, so later calls return false
            // without asking again.
            if (authState == AuthState.AUTH_IDEL) {
                try {
                    Method vtnAuth = vtnmCls.getMethod("checkVTurboNetworkAuthenticated", int.class);
                    vtnAuth.setAccessible(true);
                    int authRet = (int) vtnAuth.invoke(null, 3);
                    if (authRet != 0) {
                        Logger.d("checkDualMobile support: Vivo dual mobile is not supported, authResult:" + authRet);
                        authState = AuthState.AUTH_FAILED;
                    } else {
                        Logger.d("checkDualMobile support: Vivo dual mobile auth success.");
                        authState = AuthState.AUTH_SUCCESS;
                    }

                } catch (Throwable e) {
                    Logger.e("checkDualMobile support: Vivo dual mobile check auth failed for exception:" + e);
                    authState = AuthState.AUTH_FAILED;
                }
            }
            if (authState != AuthState.AUTH_SUCCESS) {
                return false;
            }

            Method vtnDataUsable = vtnmCls.getMethod("getVTurboNetworkDualDataUsable");
            vtnDataUsable.setAccessible(true);

            // Refreshed on every call after a successful auth. isDualMobileEnabled and
            // isDualMobileConnected read it without locking, so they reflect the last call. Before
            // any call it is -1, which both treat as false.
            usableResultCode = (int) vtnDataUsable.invoke(null);

            // Supported only means the device and allow list checks pass; a code such as -4 still
            // counts as supported here, while isDualMobileEnabled reports false for it.
            boolean supported = isValidResultCode(usableResultCode);
            Logger.d("checkDualMobile support: Vivo dual mobile is " + (supported ? "supported" : "not support")
                    + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
            return supported;
        } catch (Exception e) {
            Logger.e("checkDualMobile support failed for exception:" + e);

            return false;
        }
    }

    /**
     * Check if Vivo dual mobile is enabled
     * @return true if enabled, false if disabled
     */
    @Override
    public boolean isDualMobileEnabled(Context context) {

        // Uses the code cached by isDualMobileSupported, so call that first for a current value.
        boolean enabled = isUsableCode(usableResultCode);
        Logger.d("checkDualMobile enable: Vivo dual mobile is " + (enabled ? "enabled" : "disabled")
                + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));

        return enabled;
    }

    /**
     * Check if Vivo dual mobile is connected
     * @return true if connected, false if disconnected
     */
    @Override
    public boolean isDualMobileConnected(Context context) {

        // Stricter than isDualMobileEnabled, since only code 0 counts. Like that method, it reads
        // the value cached by the last isDualMobileSupported call.
        boolean connected = isUsableResult(usableResultCode);
        Logger.d("checkDualMobile connect: Vivo dual mobile is " + (connected ? "connected" : "not connected")
                + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));

        return connected;
    }

    /**
     * Request the auxiliary wifi network
     *
     * @return true/false
     */
    @Override
    public boolean requestAuxNetwork(Context ctx, ConnectivityManager.NetworkCallback callback) {

        if (!isAuxWifiSupported(ctx)) {
            return false;
        }

        try {


            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {

                // Requests the extended Wi-Fi transport with internet capability. On Android S and
                // later a band specifier is added only when the ResConfig switch is nonzero and
                // wlan2 has a valid IP address. Of resolveAuxBand's possible results only
                // BAND_NONE is skipped, so BAND_DEFAULT is still set.
                NetworkRequest.Builder builder = new NetworkRequest.Builder()
                        .addTransportType(getTransportType(ctx))
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.S) {
                    String wlan2 = WifiUtil.getWlan2Address();
                    if (ResConfig.getAuxWifiBandSwitch() != 0 && HostUtils.isValidIp(wlan2)) {
                        int band = getAuxWifiBand(ctx);
                        if (band > 0 && band != BAND_NONE) {
                            builder.setNetworkSpecifier(new WifiNetworkSpecifier.Builder()
                                    .setBand(band).build());
                            Logger.d("requestAuxWifiNetwork set band, for wlan2 exist:"
                                    + wlan2 + ", wlan1Band:" + band);
                        }
                    }
                }

                NetworkRequest request = builder.build();
                ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                mgr.requestNetwork(request, callback);

                // True means the request was handed to ConnectivityManager; the network itself
                // arrives later through the callback. Below Lollipop, or on any exception, the
                // method returns false.
                return true;
            }

        } catch (Exception e) {
            Logger.e(getBrand().mOrigName + " requestAuxWifiNetwork failed for exception:" + e);
        }
        return false;
    }

    /**
     * @return true always
     */
    @Override
    public boolean isAuxNetworkAvailable(Context context, Network net) {
        return true;
    }

    /**
     * @return true always
     */
    @Override
    public boolean isAuxNetworkBound(Context context, Network net) {
        return true;
    }

    /**
     * Request the third wifi network on the band configured in settings
     * @return true/false
     */
    @Override
    public boolean requestThirdWifiNetwork(Context ctx, ConnectivityManager.NetworkCallback callback) {
        if (!isThirdWifiSupported(ctx)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Unlike requestAuxNetwork, the band is the raw setting value, defaulting to
            // BAND_DEFAULT, with no derivation from the current connection and no ResConfig
            // switch. There is no try block here, so exceptions from building or requesting reach
            // the caller; below Android S the method returns false.
            int band = Settings.Secure.getInt(ctx.getContentResolver(),
                    "persist.sys.thirdwifi.band", BAND_DEFAULT);
            NetworkSpecifier networkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setBand(band)
                    .build();
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(getExtWifiTransport(ctx))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(networkSpecifier)
                    .build();
            ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            mgr.requestNetwork(request, callback);
            return true;
        }

        return false;
    }

    @Override
    public boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {

        // This check also refreshes usableResultCode before the request is made.
        if (!isDualMobileSupported(context)) {
            return false;
        }

        try {
            // Releases the previous proxy and detaches its handler first, so events still arriving
            // on the old proxy no longer reach the old callback.
            releaseDualMobileNetwork(context, callback);
            if (null != dualHandler) {
                dualHandler.setCallback(null);
            }
            // The vendor callback interface is loaded by name, and its class name is given to the
            // handler so that the proxy's toString reads like an instance of that interface.
            Class cls = Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback");
            dualHandler = new DualMobileDpHandler(callback, cls.getName());
            callbackProxy = Proxy.newProxyInstance(VivoVendor.class.getClassLoader(), new Class[]{cls}, dualHandler);

            Class<?> proxyClz = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method vtnCellularData = proxyClz.getMethod("requestVTurboNetworkDualCellularData", cls);
            vtnCellularData.setAccessible(true);
            // A nonzero result returns false but leaves callbackProxy and dualHandler set, so the
            // next request or release unregisters that proxy first.
            int res = (int) vtnCellularData.invoke(null, callbackProxy);
            if (res != 0) {
                Logger.d("requestDualMobileNetwork failed, result:" + res);
                return false;
            }
            Logger.i("requestDualMobileNetwork success");
            return true;

        } catch (Exception e) {
            Logger.e("requestDualMobileNetwork failed for exception:" + e);
        }

        return false;
    }

    @Override
    public boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {

        // Nothing to undo when no proxy is registered; this also makes the release inside
        // requestDualMobileNetwork a no-op on the first request.
        if (null == callbackProxy) {
            return false;
        }
        try {
            Class<?> proxyClz = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Class cls = Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback");
            Method relVtnCellularData = proxyClz.getMethod("releaseVTurboNetworkDualCellularData", cls);
            relVtnCellularData.setAccessible(true);
            relVtnCellularData.invoke(null, callbackProxy);
            if (null != dualHandler) {
                dualHandler.setCallback(null);
            }
            callbackProxy = null;
            dualHandler = null;
            Logger.i("unRequestDualMobileNetwork success");
            return true;

        } catch (Exception e) {
            Logger.e("unRequestDualMobileNetwork failed for exception:" + e);
        } finally {
            if (null != dualHandler) {
                dualHandler.setCallback(null);
            }
        }

        return false;
    }

    /**
     * Connected when the aux wifi is enabled and the wlan2 address is valid
     *
     * @return true/false
     */
    @Override
    public boolean isThirdWifiConnected(Context context) {

        // Connected needs both the auxiliary Wi-Fi enabled state and a valid IP on wlan2; a valid
        // address alone is not enough.
        if (!isThirdWifiEnabled(context)) {
            return false;
        }
        String wlan2 = WifiUtil.getWlan2Address();
        return HostUtils.isValidIp(wlan2);
    }

    /**
     * Same as the aux wifi enable status
     *
     * @return true/false
     */
    @Override
    public boolean isThirdWifiEnabled(Context context) {
        return isAuxWifiEnabled(context);
    }
}
