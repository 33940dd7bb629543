package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.HostUtils;
import com.tencent.mna.base.utils.BuildInfo;
import com.tencent.mna.base.utils.WifiUtil;

/**
 * 第三方厂商具体Vendor实现类的基类，提供了通用实现利于扩展
 */
abstract class BaseVendor implements Vendor {
    /**
     * Support is checked first, so the vendor's enable check only runs on devices that report aux
     * WiFi support; unsupported devices always read as not enabled.
     */
    @Override
    public boolean isAuxWifiEnabled(Context context) {
        if (!isAuxWifiSupported(context)) {
            return false;
        }
        return checkEnableAuxWifi(context);
    }

    /**
     * Default request: returns false when unsupported, below API 21 or on any exception, and true
     * once the request is handed to the system. True does not mean the callback will fire.
     */
    @Override
    public boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        if (!isAuxWifiSupported(context)) {
            return false;
        }
        try {
            if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            // The subclass supplies the transport type, so each vendor's aux interface is matched
            // here and not the primary WiFi.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(getTransportType(context))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // requestNetwork asks the system to bring the matching network up, unlike a plain
            // listener registration.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // 开启指定 AUX Wifi 的网络连接
            connMgr.requestNetwork(request, callback);
            return true;
        } catch (Exception e) {
            // The brand name is in the log so failures from the shared code can be told apart per
            // vendor.
            Logger.e(getBrand().mOrigName + " requestAuxWifiNetwork failed for exception:" + e);
            return false;
        }
    }

    /**
     * The no-op defaults below report false, meaning nothing was done; subclasses override the
     * ones they support.
     */
    @Override
    public boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    @Override
    public boolean requestThirdWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    /**
     * Accepts any network by default, so the flow continues unless a vendor narrows it.
     */
    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        return true;
    }

    /**
     * -1 means this vendor has no settings page to open.
     */
    @Override
    public int openAuxWifiSettings(Context context) {
        return -1;
    }

    @Override
    public abstract VendorBrand getBrand();

    @Override
    public boolean isAuxWifiSupported(Context context) {
        return checkSupportAuxWifi(context);
    }

    @Override
    public boolean isThirdWifiConnected(Context context) {
        return false;
    }

    @Override
    public boolean isThirdWifiSupported(Context context) {
        return false;
    }

    @Override
    public boolean isAuxWifiReady(Context context) {
        // 副WiFi已开启且其地址有效时才视为可用
        if (!isAuxWifiEnabled(context)) {
            return false;
        }
        // Also needs the address from WifiUtil to pass HostUtils.isValidIp; enabled alone is not
        // enough.
        return HostUtils.isValidIp(WifiUtil.getWifiIpAddress());
    }

    @Override
    public boolean isThirdWifiEnabled(Context context) {
        return false;
    }

    @Override
    public int openDualMobileSettings(Context context) {
        return -1;
    }

    @Override
    public boolean isDualMobileEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isDualMobileSupported(Context context) {
        return false;
    }

    @Override
    public boolean isDualMobileConnected(Context context) {
        return false;
    }

    /**
     * Returning true here lets the flow go on for vendors that cannot tell binding apart.
     */
    @Override
    public boolean isAuxNetworkBound(Context context, Network network) {
        // 默认视为已绑定
        return true;
    }

    @Override
    public boolean isAuxNetworkAvailable(Context context, Network network) {
        return true;
    }

    @Override
    public boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    /**
     * 检查当前设备是否开启副WiFi
     *
     * @param context context
     * @return true:开启副WiFi成功 false: 开启副WiFi失败 也有可能是平台不支持
     */
    protected abstract boolean checkEnableAuxWifi(Context context);

    /**
     * 查当前设备是否支持副WiFi，不同平台实现方式各异
     *
     * @param context context
     * @return true:支持副WiFi false:不支持副WiFi
     */
    protected abstract boolean checkSupportAuxWifi(Context context);

    /**
     * 获取当前设备对应副WiFi的 transport type
     *
     * @param context context
     * @return transport type
     */
    protected abstract int getTransportType(Context context);

    /**
     * 获取指定 TRANSPORT_XXX 的值
     *
     * @param name         TRANSPORT_XXX
     * @param defaultValue 默认值
     * @return name 反射获取到的值或默认值 defaultValue
     */
    protected int getTransportTypeByField(String name, int defaultValue) {
        // Reads a public static field of NetworkCapabilities by name. A missing field, a
        // non-Integer value or any other failure returns defaultValue, so the caller always gets
        // an int.
        try {
            return (Integer) Class.forName("android.net.NetworkCapabilities").getField(name).get(null);
        } catch (Exception e) {
            Logger.e(getBrand().mOrigName + " getTransportTypeByField failed for exception:" + e);
            return defaultValue;
        }
    }
}
