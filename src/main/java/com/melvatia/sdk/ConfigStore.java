/*
 * Wraps one private SharedPreferences file with typed read and write helpers for int, long and
 * String values, plus key removal. Every call reopens the file through getPrefs and checks the
 * Context first. Failures are logged rather than thrown, so reads fall back to the caller's
 * default and writes are dropped. Writes use apply, which updates the in-memory copy at once and
 * persists asynchronously.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 配置存储工具类 - 提供 SharedPreferences 的便捷读写操作
 * 支持 int、String、long 类型的存储和读取
 */
public class ConfigStore {
    /**
     * 获取配置存储的 SharedPreferences 实例
     *
     * @param context Android 上下文
     * @return SharedPreferences 实例
     */
    private static SharedPreferences getPrefs(Context context) {
        // Every helper goes through this one name, so all keys share one store; changing it would
        // leave previously saved values unread.
        return context.getSharedPreferences("MNA_CONFIG_SP", Context.MODE_PRIVATE);
    }
    /**
     * 写入整型配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param value 配置值
     */
    public static void writeIntConfig(Context context, String key, int value) {
        // A null context makes the write a no-op apart from the log line; the same guard opens
        // every method here except readSplitStringConfig, which splits defaultV first.
        if (context == null) {
            Logger.e("writeIntConfig error for context null");
            return ;
        }
        try {
            getPrefs(context).edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.e("writeIntConfig exception:" + e);
        }
    }

    /**
     * Null and empty strings are skipped, so an empty value never overwrites a stored one;
     * clearing a key needs writeStringConfig or removeConfig.
     */
    public static void writeStringConfigIfNotEmpty(Context context,String key,String value){
            if (TextUtils.isEmpty(value)) {
                return;
            }
            writeStringConfig(context, key, value);
    }

    /**
     * 读取整型配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param defaultV 默认值
     * @return 配置值或默认值
     */
    public static int readIntConfig(Context context, String key, int defaultV) {
        if (context == null) {
            Logger.e("readIntConfig error for context null");
            return defaultV;
        }
        try {
            // getInt throws ClassCastException when the key holds a value of another type; the
            // catch then returns defaultV.
            return getPrefs(context).getInt(key, defaultV);
        } catch (Exception e) {
            Logger.e("readIntConfig exception:" + e);
            return defaultV;
        }
    }

    /**
     * 写入长整型配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param value 配置值
     */
    public static void writeLongConfig(Context context, String key, long value) {
        if (context == null) {
            Logger.e("writeLongConfig error for context null");
            return ;
        }
        try {
            getPrefs(context).edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.e("writeIntConfig exception:" + e);
        }
    }

    /**
     * 读取长整型配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param defaultV 默认值
     * @return 配置值或默认值
     */
    public static long readLongConfig(Context context, String key, long defaultV) {
        if (context == null) {
            Logger.e("readLongConfig error for context null");
            return defaultV;
        }
        try {
            return getPrefs(context).getLong(key, defaultV);
        } catch (Exception e) {
            Logger.e("readLongConfig exception:" + e);
            return defaultV;
        }
    }

    /**
     * 写入字符串配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param value 配置值
     */
    public static void writeStringConfig(Context context, String key, String value) {
        if (context == null) {
            Logger.e("writeStringConfig error for context null");
            return ;
        }
        try {
            // The string paths catch Throwable, while the int and long paths catch only Exception,
            // so errors are swallowed here as well.
            getPrefs(context).edit().putString(key, value).apply();
        } catch (Throwable e) {
            Logger.e("writeStringConfig exception:" + e);
        }
    }

    /**
     * 读取字符串配置值
     *
     * @param context 上下文
     * @param key 配置键
     * @param defaultV 默认值
     * @return 配置值或默认值
     */
    public static String readStringConfig(Context context, String key, String defaultV) {
        if (context == null) {
            Logger.e("readStringConfig error for context null");
            return defaultV;
        }
        try {
            return getPrefs(context).getString(key, defaultV);
        } catch (Throwable e) {
            Logger.e("readStringConfig exception:" + e);
            return defaultV;
        }
    }

    /**
     * Treats a stored string as a list split by flag and returns element idx, falling back to the
     * same element of defaultV. flag is a regular expression, so characters such as | or . must be
     * escaped. With flag "_", defaultV "1_2_3" and idx 1, the fallback is "2". A stored "7__9"
     * also yields "2" because element 1 is empty, and a stored "7_8" yields "8". With idx 5, both
     * sides give "".
     */
    public static String readSplitStringConfig(Context context,String key,String defaultV,int idx,String flag){
        String[] split = defaultV.split(flag);
        String defaultS = (idx >= 0 && idx < split.length) ? split[idx] : "";
        if (context == null) {
            Logger.e("readStringConfig error for context null");
            return defaultS;
        }
        try {
            // A missing key returns defaultV itself, so the result is then the same element the
            // fallback came from.
            String value = getPrefs(context).getString(key, defaultV);
            if(TextUtils.isEmpty(value)){
                return defaultS;
            }
            split = value.split(flag);
            if(idx >= 0 && idx < split.length){
                return TextUtils.isEmpty(split[idx]) ? defaultS : split[idx];
            }
            else return defaultS;
        } catch (Throwable e) {
            Logger.e("readStringConfigWithSplit exception:" + e);
            return defaultS;
        }
    }

    public static void removeConfig(Context context, String key){
        if (context == null) {
            Logger.e("removeConfig error for context null");
            return ;
        }
        try {
            // Removing a key that was never stored is harmless, and later reads of it return their
            // defaults.
            getPrefs(context).edit().remove(key).apply();
        } catch (Exception e) {
            Logger.e("removeConfig exception:" + e);
        }
    }
}
