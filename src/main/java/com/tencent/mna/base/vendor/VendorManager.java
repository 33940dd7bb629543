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

        Logger.i("resolveDefaultVendor:" + cachedVendor.getBrand().mOrigName);
        return cachedVendor;
    }

    private Vendor resolveVendor() {
        // 被拦截时按照默认fallback vendor处理
        if (null != interceptor && interceptor.isIntercepted()) {
            Logger.i("resolveDefaultVendor failed, be intercepted.");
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


    public boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().requestDualMobileNetwork(context, callback);
    }

    public int openDualMobileSettings(Context context) {
        return this.resolveVendor().openDualMobileSettings(context);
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

    public boolean requestThirdWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().requestThirdWifiNetwork(context, callback);
    }

    public boolean isDualMobileConnected(Context context) {
        return this.resolveVendor().isDualMobileConnected(context);
    }

    public boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return this.resolveVendor().releaseDualMobileNetwork(context, callback);
    }

    public boolean isThirdWifiConnected(Context context) {
        return this.resolveVendor().isThirdWifiConnected(context);
    }

    public boolean isThirdWifiEnabled(Context context) {
        return this.resolveVendor().isThirdWifiEnabled(context);
    }

    public boolean isDualMobileEnabled(Context context) {
        return this.resolveVendor().isDualMobileEnabled(context);
    }

    public boolean isAuxWifiSupported(Context context) {
        return this.resolveVendor().isAuxWifiSupported(context);
    }

    public boolean isDualMobileSupported(Context context) {
        return this.resolveVendor().isDualMobileSupported(context);
    }

    public boolean isThirdWifiSupported(Context context) {
        return this.resolveVendor().isThirdWifiSupported(context);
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
