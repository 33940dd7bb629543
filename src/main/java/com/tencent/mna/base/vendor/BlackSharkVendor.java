package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.NetworkInfo;

import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.BuildInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 黑鲨接口实现
 */
class BlackSharkVendor extends BaseVendor {

    @Override
    public VendorBrand getBrand() {
        return VendorBrand.BLACK_SHARK;
    }

    @Override
    public boolean isVendor() {
        // && binds tighter than ||, so the fallback needs both model and device to be "klein".
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName)
                || BuildInfo.model.equalsIgnoreCase("klein") && BuildInfo.DEVICE.equalsIgnoreCase("klein");
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {
        boolean enableAuxWifi = false;
        try {
            // A new SlaveWifiManager is built from the context on every call; any reflection
            // failure leaves the result false.
            Class<?> slaveWifiManager = Class.forName("android.net.wifi.SlaveWifiManager");
            Constructor<?> constructor = slaveWifiManager.getConstructor(Class.forName("android.content.Context"));
            Object wifiMgr = constructor.newInstance(context);
            Method method = slaveWifiManager.getMethod("getNetworkInfoForViceWifi");
            method.setAccessible(true);

            // 获取黑鲨的 NetworkInfo 对象
            NetworkInfo netInfoShark;
            netInfoShark = (NetworkInfo) method.invoke(wifiMgr);
            // No NetworkInfo for the vice WiFi is read as not enabled.
            if (netInfoShark != null) {
                // Enabled here means the vice WiFi is connected, not just switched on.
                enableAuxWifi = netInfoShark.isConnected();
            }
        } catch (Exception e) {
            // ignore
        }
        return enableAuxWifi;
    }

    @Override
    public boolean checkSupportAuxWifi(Context context) {
        boolean supportAuxWifi = false;
        try {
            Class<?> slaveWifiManager = Class.forName("android.net.wifi.SlaveWifiManager");
            Constructor<?> constructor = slaveWifiManager.getConstructor(Class.forName("android.content.Context"));
            Object wifiMgr = constructor.newInstance(context);
            Method method = slaveWifiManager.getMethod("supportDualWifi");
            method.setAccessible(true);

            // 获取是否支持双wifi
            supportAuxWifi = (boolean) method.invoke(wifiMgr);
        } catch (Exception e) {
            // ignore
        }
        return supportAuxWifi;
    }

    @Override
    public int getTransportType(Context context) {
        // Field is looked up by name; 20 is used when the platform does not define it.
        return getTransportTypeByField("TRANSPORT_SLAVE_WIFI", 20);
    }

}
