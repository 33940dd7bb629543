/*
 * Static helpers that read device and app facts from android.os.Build, the context's resources and
 * package manager, and the SDK's preference store. A missing context or value gives an empty
 * string, false or a fallback id rather than an exception. The exceptions are getDeviceKey and
 * isEmulator, which take no context.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvatia.sdk.ConfigStore;

import java.util.UUID;

/** The device and app facts the network SDK reports. */
public final class AppContextHolder {
    private static final String DEVICE_ID_KEY = "mna_device_id";

    private AppContextHolder() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * Masking keeps only the size bits, and the size constants rise from small to xlarge, so both
     * large and xlarge layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator() {
        // String.valueOf turns a null field into "null", so the startsWith and contains calls
        // below cannot throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        // One matching heuristic is enough. The HARDWARE checks call equals on the literal, so a
        // null Build.HARDWARE gives false.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || model.startsWith("sdk_gphone") || model.contains("Emulator") || model.contains("Android SDK built for");
    }

    /**
     * A stable id for this device: with useAndroidId, the system's ANDROID_ID when there is one;
     * otherwise an id made once and kept in the SDK's preferences.
     */
    public static String getDeviceId(Context context, boolean useAndroidId) {
        if (context == null) {
            return "";
        }
        if (useAndroidId) {
            // ANDROID_ID can be null or empty. Either case falls through to the stored id instead
            // of being returned.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        String id = ConfigStore.readStringConfig(context, DEVICE_ID_KEY, "");
        // If no id is stored, a random UUID is generated and persisted, so later calls return the
        // same value until the preferences are cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            ConfigStore.writeStringConfig(context, DEVICE_ID_KEY, id);
        }
        return id;
    }

    public static long getDeviceKey(String deviceId) {
        // The key is the CRC32 of the id's UTF-8 bytes. A null or empty id gives 0.
        return DeviceUtils.hashDeviceId(deviceId);
    }

    /** The device string kept under the given key in the SDK's preferences, "" when there is none. */
    public static String getDevString(Context context, String key) {
        return context == null ? "" : ConfigStore.readStringConfig(context, key, "");
    }

    public static String getGameVersion(Context context) {
        try {
            // Flag 0 requests no extra package data because only versionName is read. A null
            // context throws here and lands in the catch, which returns "".
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
