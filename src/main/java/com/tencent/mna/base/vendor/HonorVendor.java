package com.tencent.mna.base.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.BuildInfo;
import com.tencent.mna.base.utils.WifiUtil;

import java.lang.reflect.Method;

/**
 * 荣耀厂商接口实现
 */
class HonorVendor extends BaseVendor {

    @Override
    public VendorBrand getBrand() {
        return VendorBrand.HONOR;
    }

    @Override
    public boolean isVendor() {
        // Matched on the brand name only, with no model fallback.
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName);
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {
        boolean isAuxWifiEnabled = false;
        try {
            Class<?> wifiMgr = Class.forName("android.net.wifi.WifiManager");
            Method getDualWifiEnabledState = wifiMgr.getMethod("getDualWifiEnabledState");
            getDualWifiEnabledState.setAccessible(true);
            // The WifiManager comes from the application context. Results that are not a Boolean,
            // including null, read as not enabled.
            Object isEnabledObj = getDualWifiEnabledState.invoke(context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE));
            if (isEnabledObj instanceof Boolean) {
                isAuxWifiEnabled = (boolean) isEnabledObj;
                return isAuxWifiEnabled;
            }
        } catch (Exception e) {
            Logger.e("HonorVendor checkEnableAuxWifiImpl failed for exception:" + e);
        }
        return isAuxWifiEnabled;
    }

    @Override
    protected boolean checkSupportAuxWifi(Context context) {
        // 用反射判断荣耀双WIFI逻辑
        boolean isSupportAuxWifi = false;
        try {
            Class<?> wifiMgr = Class.forName("android.net.wifi.WifiManager");
            Method supportDualWifi = wifiMgr.getMethod("supportDualWifi");
            supportDualWifi.setAccessible(true);
            // Same pattern as the enable check: anything but a Boolean result means unsupported.
            Object isSupportObj = supportDualWifi.invoke(context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE));
            if (isSupportObj instanceof Boolean) {
                isSupportAuxWifi = (boolean) isSupportObj;
                return isSupportAuxWifi;
            }
        } catch (Exception e) {
            Logger.e("HonorVendor checkSupportAuxWifiImpl failed for exception:" + e);
        }
        return isSupportAuxWifi;
    }

    @Override
    public int getTransportType(Context context) {
        // 11 is used when TRANSPORT_EXTWIFI is not defined.
        return getTransportTypeByField("TRANSPORT_EXTWIFI", 11);
    }

    /**
     * setBand is called by reflection; it receives 2 when use5Ghz is true, otherwise 1. If it
     * fails, the builder is left without a band and the request still goes ahead.
     */
    private void setAuxBand(boolean use5Ghz, WifiNetworkSpecifier.Builder builder) {
        try {
            Method setBand = Class.forName("android.net.wifi.WifiNetworkSpecifier$Builder")
                    .getMethod("setBand", int.class);
            setBand.invoke(builder, use5Ghz ? 2 : 1);
        } catch (Exception e) {
            Logger.e("HonorVendor setBand failed for exception:" + e);
        }
    }

    @Override
    public boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        if (!isAuxWifiSupported(context)) {
            return false;
        }
        try {
            // WifiNetworkSpecifier needs API 29, so older devices return false before touching it.
            if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.Q) {
                return false;
            }

            // A primary WiFi on 5 GHz asks for band 1; a 2.4 GHz primary gives band 2.
            boolean primaryOn5Ghz = WifiUtil.is5GhzWifi(context);
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
            // 主动设置为另一个频段
            setAuxBand(!primaryOn5Ghz, specifierBuilder);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(getTransportType(context))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifierBuilder.build())
                    .build();
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connMgr.requestNetwork(request, callback);
            return true;
        } catch (Exception e) {
            Logger.e("HonorVendor requestAuxWifiNetwork failed for exception:" + e);
        }
        return false;
    }

    @Override
    public int openAuxWifiSettings(Context context) {
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$WifiSettingsForDualStaActivity");
            intent.setComponent(cn);
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking the resolution first avoids ActivityNotFoundException on builds without
            // this settings page.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                // 0 means the page was opened; -4 covers both a missing page and any exception.
                return 0;
            }
            Logger.e("HonorVendor goToEnableAuxWifiSystemSettingsPage no activity found");
            return -4;
        } catch (Exception e) {
            Logger.e("HonorVendor goToEnableAuxWifiSystemSettingsPage failed for exception:" + e);
            return -4;
        }
    }

}
