/*
 * Adapts the vendor interface to Xiaomi devices using system settings, a platform resource flag
 * and a reflective band setter. Support depends on a cloud setting and a resource: a cloud value
 * of off disables it, and otherwise the resource decides. On Android S and later the auxiliary
 * network is requested as plain Wi-Fi with a band specifier and without the internet capability,
 * while earlier versions use a looked-up transport with the internet capability.
 */
package com.tencent.mna.base.vendor;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.BuildInfo;
import com.tencent.mna.base.utils.WifiUtil;

import java.lang.reflect.Method;

class XiaomiVendor extends BaseVendor {
    @Override
    public Vendor.VendorBrand getBrand() {
        return Vendor.VendorBrand.XIAO_MI;
    }

    @Override
    public boolean isVendor() {
        // Matches by manufacturer name, or when device and product both equal begonia.
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName)
                || CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mAlternateName)
                || (BuildInfo.DEVICE.equalsIgnoreCase("begonia") && BuildInfo.PRODUCT.equalsIgnoreCase("begonia"));
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {

        boolean enabled = false;
        try {

            // The settings key differs by SDK level. Only a stored value of exactly 1 counts as
            // enabled, and a missing key falls back to 0.
            String wifiSlaveOnTitle = BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.S ? "wifi_slave_on" : "slave_wifi_on";
            if(Settings.System.getInt(context.getContentResolver(), wifiSlaveOnTitle, 0) == 1) {
                enabled = true;
            }
        } catch (Exception e) {

        }
        return enabled;
    }

    @Override
    public boolean checkSupportAuxWifi(Context ctx) {

        if ("off".equals(Settings.System.getString(ctx.getContentResolver(), "cloud_slave_wifi_support"))) {
            return false;
        }
        try {
            Resources rs = ctx.getResources();
            // getIdentifier returns 0 when the resource is missing, and getBoolean then throws;
            // the catch turns that into false.
            int id = rs.getIdentifier("config_slave_wifi_support", "bool", "android.miui");
            return rs.getBoolean(id);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getTransportType(Context ctx) {
        if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.S) {
            return NetworkCapabilities.TRANSPORT_WIFI;
        }
        return getTransportTypeByField("TRANSPORT_SLAVE_WIFI", -128);
    }

    /**
     * Sets band 2 when use2 is true and band 1 otherwise, through reflection. On failure the
     * builder keeps no band and only a debug log is written.
     */
    private void setWifiBand(boolean use2, WifiNetworkSpecifier.Builder builder) {
        try {
            int band = use2 ? 2 : 1;
            Class<?> WifiNetworkSpecifierBuilderClass = Class.forName("android.net.wifi.WifiNetworkSpecifier$Builder");
            Method setBand = WifiNetworkSpecifierBuilderClass.getMethod("setBand", int.class);
            setBand.invoke(builder, band);
        } catch (Exception e) {
            Logger.d("XiaomiVendor setBand failed for exception:" + e);
        }
    }

    @Override
    public boolean requestAuxNetwork(Context ctx, ConnectivityManager.NetworkCallback callback) {

        if (!isAuxWifiSupported(ctx)) {
            return false;
        }

        if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {

            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addTransportType(getTransportType(ctx));

            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.S) {
                boolean fg5G = WifiUtil.is5GhzWifi(ctx);
                WifiNetworkSpecifier.Builder snb = new WifiNetworkSpecifier.Builder();
                // When WifiUtil.is5GhzWifi returns true the band argument becomes 1, otherwise it
                // becomes 2.
                setWifiBand(!fg5G, snb);
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(snb.build());
            } else {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }

            NetworkRequest request = builder.build();
            ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            mgr.requestNetwork(request,callback);

            // True only means the request was submitted; below Lollipop the method returns false
            // without requesting.
            return true;
        }

        return false;
    }
}
