package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.CommonUtils;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.BuildInfo;

/**
 * 华硕厂商接口实现
 * Android Q及以上版本副WiFi名称为VICE_WIFI，以下为WIFI_ASUS
 */
class AsusVendor extends BaseVendor {

    /**
     * Android Q is the first level where the aux network is named VICE_WIFI instead of WIFI_ASUS.
     */
    private boolean isAndroidQ() {
        return BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.Q;
    }

    @Override
    public VendorBrand getBrand() {
        return VendorBrand.ASUS;
    }

    @Override
    public boolean isVendor() {
        // Matches on the brand name or on a model starting with "ASUS" (case-sensitive).
        return CommonUtils.containsIgnoreBlanks(AppContextHolder.getManufacturer(), getBrand().mOrigName)
                || BuildInfo.model.startsWith("ASUS");
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {
        return false;
    }

    @Override
    public boolean checkSupportAuxWifi(Context context) {
        return false;
    }

    @Override
    public int getTransportType(Context context) {
        return NetworkCapabilities.TRANSPORT_WIFI;
    }

    /**
     * Skips the support check in the base class, since checkSupportAuxWifi here always returns
     * false. Exceptions are not caught and reach the caller.
     */
    @Override
    public boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(getTransportType(context))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only listens for a matching WiFi network; it does not ask the system to bring one up.
        connMgr.registerNetworkCallback(request, callback);

        return true;
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        // Below API 21, or on any exception such as no NetworkInfo for the network, the network is
        // accepted.
        try {
            String auxWifiName = isAndroidQ() ? "VICE_WIFI" : "WIFI_ASUS";
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                String typeName = connMgr.getNetworkInfo(network).getTypeName();
                Logger.d("AsusVendor checkAuxNetwork name:" + typeName);
                // Accepts the network only when its type name equals the aux name for this API
                // level, ignoring case.
                return auxWifiName.equalsIgnoreCase(typeName);
            }
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    @Override
    public boolean isAuxWifiReady(Context context) {
        // Never ready, whatever the base check would say.
        return false;
    }
}
