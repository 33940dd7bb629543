package com.tencent.mna.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 该接口用于不同品牌的厂商提供Aux Wifi所需的第三方接口扩展
 */
public interface Vendor {

    /**
     * mOrigName is used for isVendor matching and in logs; mAlternateName is an extra name that
     * some vendors also match on.
     */
    enum VendorBrand {
        // 华硕
        ASUS("asus"),
        // 黑鲨
        BLACK_SHARK("blackshark"),
        // 魅族
        MEIZU("meizu"),
        // OPPO，备用名称realme
        OPPO("oppo", "realme"),
        // vivo
        VIVO("vivo", ""),
        // 小米，备用名称readmi
        XIAO_MI("xiaomi", "readmi"),
        // 中兴
        ZTE("zte"),
        // 荣耀
        HONOR("honor"),
        // 其他品牌类型
        OTHER("other");

        /**
         * Brands given one name get "" as the alternate name.
         */
        VendorBrand(String origName) {
            this(origName, "");
        }

        /**
         * Both names are stored as given, without changing case or trimming.
         */
        VendorBrand(String origName, String alternateName) {
            this.mOrigName = origName;
            this.mAlternateName = alternateName;
        }

        /**
         * Public and final, so every vendor reads the same constant strings.
         */
        public final String mOrigName;
        public final String mAlternateName;
    }

    /**
     * 获取当前 Vendor 品牌
     */
    VendorBrand getBrand();

    /**
     * 是否是当前品牌机型
     */
    boolean isVendor();

    /**
     * aux wifi是否支持创建
     *
     * @param context context
     * @return true:当前是支持aux wifi，不代表设备开启了aux wifi
     */
    boolean isAuxWifiSupported(Context context);

    /**
     * 该宿主是否被厂商接口判定为开启aux wifi
     *
     * @param context context
     * @return true:当前是开启aux wifi，不代表双wifi加速开启成功
     */
    boolean isAuxWifiEnabled(Context context);

    /**
     * 是否连接AUX WiFi
     */
    boolean isAuxWifiConnected(Context context);

    /**
     * 是否已开启AUX WiFi
     */
    boolean isAuxWifiOpened(Context context);

    /**
     * AUX WiFi 是否可用
     */
    boolean isAuxWifiReady(Context context);

    /**
     * AUX WiFi 是否可连接
     */
    boolean isAuxWifiConnectable(Context context);

    /**
     * 获取 AUX WiFi 状态
     */
    int getAuxWifiStatus(Context context);

    /**
     * 是否正在启用 AUX WiFi
     */
    boolean isAuxWifiPending(Context context);

    /**
     * 是否需要申请开启 AUX WiFi
     */
    boolean isAuxWifiRequired(Context context);

    /**
     * 是否可切换频段
     */
    boolean isAuxWifiSwitchable(Context context);

    /**
     * 申请指定类型网络
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:请求网络如果没有异常，返回true；否则返回false；回调不一定成功
     */
    boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 移除指定网络回调
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:移除网络回调 否则false:没有这个网络回调
     */
    boolean unregisterAuxCallback(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 检查当前申请到的网络是否是预期要的网络
     *
     * @param context context
     * @param network 候选网络
     * @return true:当前申请到的是预期网络（默认为true），为false则停止流程
     */
    boolean checkAuxNetwork(Context context, Network network);

    /**
     * 检查当前是否已绑定到该网络
     *
     * @param context context
     * @param network 候选网络
     * @return true: 已绑定到该网络 否则 false
     */
    boolean isAuxNetworkBound(Context context, Network network);

    /**
     * 检查该网络是否可用
     *
     * @param context context
     * @param network 候选网络
     * @return true: 网络可用（默认为true），若为false则停止流程
     */
    boolean isAuxNetworkAvailable(Context context, Network network);

    /**
     * 释放指定网络
     *
     * @param callback 网络回调
     */
    boolean releaseAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 检查是否存在指定网络回调
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:存在当前的网络回调, 否则 false:不存在当前网络回调
     */
    boolean hasAuxCallback(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 打开设置中的系统AUX WiFi界面
     *
     * @return 错误码
     */
    int openAuxWifiSettings(Context context);
}
