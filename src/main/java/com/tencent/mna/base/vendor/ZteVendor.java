/*
 * Adapts the vendor interface to ZTE devices, reading auxiliary Wi-Fi state through reflective
 * WifiManager calls. Support requires exactly two concurrent stations, enabled means the secondary
 * station reports connected, and any reflective failure gives false. The device counts as ZTE when
 * the build brand contains the brand name or the device equals P725A12.
 */
package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.BuildInfo;

import java.lang.reflect.Method;

/**
 * Zte Vendor
 */
class ZteVendor extends BaseVendor {
    @Override
    public Vendor.VendorBrand getBrand() {
        return Vendor.VendorBrand.ZTE;
    }

    @Override
    public int getTransportType(Context ctx) {
        return getTransportTypeByField("TRANSPORT_SECONDARY_WIFI", -128);
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class<?> WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method getSecondaryStaNetworkInfo = WifiManagerClass.getMethod("getSecondaryStaNetworkInfo");
            NetworkInfo ni = (NetworkInfo) getSecondaryStaNetworkInfo.invoke(wifiManager);

            // A null NetworkInfo throws here and is caught, so it reads as not enabled.
            return ni.isConnected();

        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean checkSupportAuxWifi(Context ctx) {

        boolean support = false;
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            Class<?> WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method getNumConcurrentStationSupported = WifiManagerClass.getMethod("getNumConcurrentStationSupported");
            getNumConcurrentStationSupported.setAccessible(true);
            int numSetaion = (int) getNumConcurrentStationSupported.invoke(wifiManager);
            // Only a count of exactly 2 counts as support, so 1 or 3 both give false.
            if (numSetaion == 2) {
                support = true;
            }
        } catch (Exception e) {

        }

        return support;
    }

    @Override
    public boolean isVendor() {
        return CommonUtils.containsIgnoreBlanks(BuildInfo.BRAND, getBrand().mOrigName)
                || BuildInfo.DEVICE.equalsIgnoreCase("P725A12");
    }
}
