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
     * 是否连接第三WiFi
     */
    boolean isThirdWifiConnected(Context context);

    /**
     * 是否支持第三WiFi
     */
    boolean isThirdWifiSupported(Context context);

    /**
     * AUX WiFi 是否可用
     */
    boolean isAuxWifiReady(Context context);

    /**
     * 第三WiFi 是否开启
     */
    boolean isThirdWifiEnabled(Context context);

    /**
     * 打开设置中的系统双蜂窝数据界面
     *
     * @return 错误码
     */
    int openDualMobileSettings(Context context);

    /**
     * 双蜂窝数据是否开启
     */
    boolean isDualMobileEnabled(Context context);

    /**
     * 是否支持双蜂窝数据
     */
    boolean isDualMobileSupported(Context context);

    /**
     * 双蜂窝数据是否已连接
     */
    boolean isDualMobileConnected(Context context);

    /**
     * 申请指定类型网络
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:请求网络如果没有异常，返回true；否则返回false；回调不一定成功
     */
    boolean requestAuxNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 释放双蜂窝数据网络，移除其网络回调
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:移除网络回调 否则false:没有这个网络回调
     */
    boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback);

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
     * 申请第三WiFi网络
     *
     * @param callback 网络回调
     */
    boolean requestThirdWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 申请双蜂窝数据网络，注册其网络回调
     *
     * @param context  context
     * @param callback 网络回调
     * @return true:注册成功, 否则 false
     */
    boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * 打开设置中的系统AUX WiFi界面
     *
     * @return 错误码
     */
    int openAuxWifiSettings(Context context);
}
