/*
 * Holds process-wide mutable SDK state as static fields: server and cache addresses, identity
 * strings, network type, ping switches and counters. Most fields are volatile, so single reads and
 * writes are visible across threads. Groups of fields are not updated together atomically, because
 * resetCache and getCacheKey touch several of them without a lock. Only the ping switch methods
 * synchronize.
 */
package com.melvatia.sdk;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局状态管理类
 * 存储SDK运行时需要在多个模块间共享的状态信息
 */
public class GlobalState {

    public static volatile int lastErrorCode = -1;

    public static volatile boolean isRunning = false;

    public static volatile String accountId = "";

    public static volatile String deviceId = "";

    public static volatile String token = "";

    /** 当前网络类型 */
    public static volatile int networkType = -1;

    public static volatile long cacheTime = 0;

    public static volatile long cacheExpire = 0;

    public static volatile int maxPingTimes = 3;

    public static volatile boolean isPvp = false;

    public static volatile String serverIp = "0.0.0.0";

    public static volatile String serverIpBackup = "0.0.0.0";

    public static volatile int serverPort = 0;

    public static String getServerIp() {
        return serverIp;
    }

    public static int getServerPort() {
        return serverPort;
    }

    public static volatile String outerIp = "0.0.0.0";

    public static volatile long cacheTimestamp = 0;

    /**
     * 获取缓存键
     * @return 格式化的缓存键字符串，cacheTimestamp不大于0时为空串
     */
    public static String getCacheKey() {
        if (cacheTimestamp > 0) {
            return serverIp + "#" + serverIpBackup + "#" + serverPort + "#" + cacheTimestamp;
        }
        return "";
    }

    /**
     * 重置缓存
     */
    public static void resetCache() {
        try {
            // Acts only when cacheTime is non-zero, so a second call does nothing. serverIp,
            // serverIpBackup, serverPort, cacheTimestamp and deviceId are left as they are, so
            // getCacheKey can still return a key afterwards.
            if (cacheTime != 0) {
                cacheTime = 0;
                routerIp = "0.0.0.0";
                accountId = "";
                token = "";
                networkType = -1;
                cacheExpire = 0;
                localIp = "0.0.0.0";
                cachedState = 0;
                publicIp = "0.0.0.0";
                publicPort = 0;
                isOnline = false;
            }
        } catch (Exception ignored) {

        }
    }

    public static volatile String publicIp = "0.0.0.0";

    public static volatile int publicPort = 0;

    public static volatile boolean isOnline = false;

    /**
     * Ping一些IP的开关
     */
    private static Map<Integer, Boolean> pingSwitchMap = new ConcurrentHashMap<>();

    private static volatile String localIp = "0.0.0.0";
    private static volatile String cachedVip = "0.0.0.0";
    private static volatile int cachedState = 0;

    /**
     * Starts as a Vector, but setCachedList can replace it with any list, and concurrent access
     * then depends on the list passed in.
     */
    private static volatile List<String> cachedList = new Vector<>();
    private static volatile String routerIp = "0.0.0.0";
    public static String sdkInfo = "";

    public static boolean enableFlag = true;

    /**
     * 构建标识，用于SDK版本字符串
     */
    public static String buildTag = "";

    public static String channel = "";


    /**
     * 用户openid
     */
    public static volatile String openId = "";

    public static volatile int carrierType = -1;


    public static volatile String subPlatform = "";

    public static volatile String gameVersion = "";

    public static String pingResultKey = "-1_-1";

    /**
     * Unlike most fields here, these three are not volatile, so a write on one thread has no
     * visibility guarantee for reads on another.
     */
    public static boolean initDone = false;
    public static int sendCount = 0;
    public static String jsonCache = "";

    /**
     * 设置缓存VIP值
     * @param vip VIP字符串值
     */
    public static void setCachedVip(String vip) {
        // Every new value is also logged at info level.
        cachedVip = vip;
        Logger.i("setCachedVip: " + vip);
    }

    /**
     * 获取缓存的VIP值
     * @return 缓存的VIP字符串
     */
    public static String getCachedVip() {
        return cachedVip;
    }

    /**
     * 设置本地IP地址
     * @param ip IP地址字符串
     */
    public static void setLocalIp(String ip) {
        localIp = ip;
    }

    /**
     * 设置缓存状态
     * @param state 状态值
     */
    public static void setCachedState(int state) {
        cachedState = state;
    }

    /**
     * 获取发送计数
     * @return 发送计数
     */
    public static int getSendCount() {
        return sendCount;
    }

    /**
     * 获取本地IP地址
     * @return IP地址字符串
     */
    public static String getLocalIp() {
        return localIp;
    }

    /**
     * 获取缓存列表
     * @return 缓存列表
     */
    public static List<String> getCachedList() {
        return cachedList;
    }

    /**
     * 获取缓存状态
     * @return 状态值
     */
    public static int getCachedState() {
        return cachedState;
    }

    /**
     * 设置路由器IP地址
     * @param ip IP地址字符串
     */
    public static void setRouterIp(String ip) {
        routerIp = ip;
    }

    /**
     * 设置发送计数
     * @param count 计数值
     */
    public static void setSendCount(int count) {
        sendCount = count;
    }

    /**
     * 获取路由器IP地址
     * @return IP地址字符串
     */
    public static String getRouterIp() {
        return routerIp;
    }

    /**
     * 设置缓存列表
     * @param list 列表
     */
    public static void setCachedList(List<String> list) {
        // Stores the caller's list reference itself, so later changes the caller makes show
        // through getCachedList.
        cachedList = list;
    }





    /**
     * 判断是否启用ping测试
     * @param idx 索引
     * @return 是否启用ping
     */
    public static synchronized boolean isPingEnabled(int idx) {
        // Only indexes 0 to 8 are valid. An index with no entry defaults to enabled, while an
        // out-of-range index reports disabled. For example, isPingEnabled(4) is true until
        // setPingEnabled(4, false) is called, and false afterwards.
        if (idx >= 0 && idx < 9) {
            Boolean e = pingSwitchMap.get(idx);
            return e == null ? true : e;
        }
        return false;
    }

    /**
     * 设置ping测试是否启用
     * @param idx 索引
     * @param enabled 是否启用
     */
    public static synchronized void setPingEnabled(int idx, boolean enabled) {
        // Out-of-range indexes are ignored without storing anything.
        if (idx >= 0 && idx < 9) {
            pingSwitchMap.put(idx, enabled);
        }
    }

    /**
     * 判断Ping开关是否存在
     * @param idx 索引
     * @return 是否存在
     */
    public static synchronized boolean hasPingSwitch(int idx) {
        // Lets callers tell an explicitly stored switch apart from the default of true that
        // isPingEnabled reports for a missing entry.
        if (idx >= 0 && idx < 9) {
            return pingSwitchMap.containsKey(idx);
        }
        return false;
    }



}
