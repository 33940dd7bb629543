/*
 * Keeps mutable static SDK settings, including an enable flag, a debug switch, control server host
 * and port, and paths built from packagePrefix. It also builds the version string that PingReport
 * sends as mnaver.
 */
package com.melvatia.sdk;

import java.util.Locale;

/**
 * SDK配置类
 * 存储SDK运行时的各项配置参数
 * 所有配置项均为静态字段，便于在全局范围内访问和修改
 */
public class SdkConfig {
    /**
     * 美国地区标识
     */
    public static final Locale LOCALE_US = Locale.US;

    /**
     * 系统默认地区标识
     */
    public static final Locale LOCALE_DEFAULT = Locale.getDefault();

    public static int configVersion = 26;

    public static boolean enabled = true;

    // 包路径前缀，用于构建其余路径
    public static String packagePrefix = "com/tencent/mna/";

    /**
     * Computed once when the class initializes, so changing packagePrefix later updates neither
     * this path nor matchNopackagePath.
     */
    public static String nopackagePath = packagePrefix + "/nopackage/";

    public static String matchNopackagePath = packagePrefix + "/match/nopackage/";

    /**
     * 调试模式开关
     */
    public static boolean debugMode = false;

    public static String extraInfo = "";

    public static int extraCode = 0;

    /**
     * 控制服务器地址
     */
    public static String controlHost = "control.sdk.example";

    /**
     * 控制服务器端口
     */
    public static int controlPort = 31003;

    /**
     * 获取SDK版本字符串
     * 格式："6.11.1_[构建标识]"
     *
     * @return SDK版本字符串
     */
    public static String getSdkVersion() {
        // Appends GlobalState.buildTag after an underscore, so tag "b7" gives "6.11.1_b7" and an
        // empty tag leaves a trailing underscore.
        return "6.11.1" + "_" + GlobalState.buildTag;
    }

}
