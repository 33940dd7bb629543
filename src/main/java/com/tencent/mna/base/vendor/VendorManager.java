package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.VendorInterceptor;

import java.util.List;
import java.util.Vector;

/**
 * Sends every call to one Vendor picked from device identity, or to OtherVendor when none matches
 * or an interceptor blocks it.
 */
public class VendorManager {

    /**
     * 支持的具体vendor列表
     */
    private static final List<Vendor> VENDORS = new Vector<Vendor>() {
        {
            // Order matters: every entry is tested and the last match wins.
            add(new AsusVendor());
            add(new BlackSharkVendor());
            add(new MeizuVendor());
            add(new OppoVendor());
            add(new VivoVendor());
            add(new XiaomiVendor());
            add(new ZteVendor());
            add(new HonorVendor());
        }
    };

    /**
     * 默认fallback的vendor
     */
    private static final Vendor FALLBACK_VENDOR = new OtherVendor();
    /**
     * Static and shared by all instances. Once set it never changes, so the device is detected
     * only once per process.
     */
    private static Vendor cachedVendor = null;

    /**
     * Per instance; it never changes cachedVendor.
     */
    private VendorInterceptor interceptor = null;

    private static synchronized Vendor resolveDefaultVendor() {
        if (null != cachedVendor) {
            return cachedVendor;
        }
        // The loop does not stop at the first match, so a later vendor in VENDORS replaces an
        // earlier one that also matched.
        for (Vendor vendor : VENDORS) {
            if (vendor.isVendor()) {
                cachedVendor = vendor;
            }
        }

        // With no match, OtherVendor is cached, so isVendor is not called again.
        if (null == cachedVendor) {
            cachedVendor = FALLBACK_VENDOR;
        }

        Logger.info("resolveDefaultVendor:" + cachedVendor.getBrand().mOrigName);
        return cachedVendor;
    }

    private Vendor resolveVendor() {
        // 被拦截时按照默认fallback vendor处理
        if (null != interceptor && interceptor.isIntercepted()) {
            Logger.info("resolveDefaultVendor failed, be intercepted.");
            // The fallback is returned but not cached, so a later call without interception still
            // finds the real vendor.
            return FALLBACK_VENDOR;
        }
        return resolveDefaultVendor();
    }

    public void setInterceptor(VendorInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public Vendor.VendorBrand getBrand() {
        return this.resolveVendor().getBrand();
    }

    public boolean isAuxWifiEnabled(Context context) {
        return this.resolveVendor().isAuxWifiEnabled(context);
    }

    public boolean checkAuxNetwork(Context context, Network network) {
        return this.resolveVendor().checkAuxNetwork(context, network);
    }

    public boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().requestAuxNetwork(context, callback);
    }

    public boolean isAuxNetworkAvailable(Context context, Network network) {
        return this.resolveVendor().isAuxNetworkAvailable(context, network);
    }


    /**
     * 检查是否存在指定网络回调
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:存在当前的网络回调, 否则 false:不存在当前网络回调
     */
    public boolean hasAuxCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().hasAuxCallback(context, callback);
    }

    /**
     * AUX WiFi 状态
     */
    public int getAuxWifiStatus(Context context) {
        return this.resolveVendor().getAuxWifiStatus(context);
    }

    /**
     * AUX WiFi 是否可用
     */
    public boolean isAuxWifiReady(Context context) {
        return this.resolveVendor().isAuxWifiReady(context);
    }

    public boolean isAuxNetworkBound(Context context, Network network) {
        return this.resolveVendor().isAuxNetworkBound(context, network);
    }

    public boolean releaseAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().releaseAuxNetwork(context, callback);
    }

    public boolean isAuxWifiSwitchable(Context context) {
        return this.resolveVendor().isAuxWifiSwitchable(context);
    }

    public boolean unregisterAuxCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().unregisterAuxCallback(context, callback);
    }

    public boolean isAuxWifiConnected(Context context) {
        return this.resolveVendor().isAuxWifiConnected(context);
    }

    public boolean isAuxWifiConnectable(Context context) {
        return this.resolveVendor().isAuxWifiConnectable(context);
    }

    public boolean isAuxWifiPending(Context context) {
        return this.resolveVendor().isAuxWifiPending(context);
    }

    public boolean isAuxWifiSupported(Context context) {
        return this.resolveVendor().isAuxWifiSupported(context);
    }

    public boolean isAuxWifiRequired(Context context) {
        return this.resolveVendor().isAuxWifiRequired(context);
    }

    public boolean isAuxWifiOpened(Context context) {
        return this.resolveVendor().isAuxWifiOpened(context);
    }

    /**
     * Static, and ignores any interceptor, so it can report a brand other than getBrand on an
     * intercepted instance.
     */
    public static Vendor.VendorBrand currentBrand() {
        return resolveDefaultVendor().getBrand();
    }

    /**
     * 打开设置中的系统AUX WiFi界面
     *
     * @return 错误码
     */
    public int openAuxWifiSettings(Context context) {
        return this.resolveVendor().openAuxWifiSettings(context);
    }
}
