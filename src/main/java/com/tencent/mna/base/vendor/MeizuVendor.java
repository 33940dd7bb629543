package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.AppContextHolder;

import java.lang.reflect.Method;

/**
 * 魅族厂商接口实现
 */
class MeizuVendor extends BaseVendor {
    @Override
    public VendorBrand getBrand() {
        return VendorBrand.MEIZU;
    }

    @Override
    public boolean isVendor() {
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName);
    }

    /**
     * 查询是否开启双wifi
     *
     * @return true: 双wifi状态非0，已打开
     */
    @Override
    protected boolean checkEnableAuxWifi(Context context) {
        boolean isAuxWifiEnabled = false;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method getDualWifiEnabledState = Class.forName("android.net.wifi.WifiManager")
                    .getMethod("getDualWifiEnabledState");
            getDualWifiEnabledState.setAccessible(true);
            // The state is cast straight to int; a null or non-int result is caught and reads as
            // disabled.
            int dualWifiEnabledState = (int) getDualWifiEnabledState.invoke(wifiMgr);
            // Any non-zero state counts as enabled, not only 1.
            isAuxWifiEnabled = dualWifiEnabledState != 0;
        } catch (Exception e) {
            // ignore
        }
        return isAuxWifiEnabled;
    }

    @Override
    public boolean checkSupportAuxWifi(Context context) {
        boolean isSupportAuxWifi = false;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Uses the same supportDualWifi method name as BlackShark and Honor, but on
            // WifiManager.
            Method supportDualWifi = Class.forName("android.net.wifi.WifiManager").getMethod("supportDualWifi");
            supportDualWifi.setAccessible(true);
            isSupportAuxWifi = (boolean) supportDualWifi.invoke(wifiMgr);
        } catch (Exception e) {
            // ignore
        }
        return isSupportAuxWifi;
    }

    @Override
    public int getTransportType(Context context) {
        // Falls back to -128, the same value OtherVendor uses, when the field is missing.
        return getTransportTypeByField("TRANSPORT_ViceWIFI", -128);
    }
}
