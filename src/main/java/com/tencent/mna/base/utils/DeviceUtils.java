/*
 * Static helpers for device and app identity: a CRC32 key from the device id, a model-and-release
 * string, the package name, and the SHA-1 of the signing certificate. Failures and missing input
 * give 0 or "" where the code guards them.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.melvatia.sdk.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The device key: the CRC32 of the device id (0 for none). */
    public static long hashDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return 0;
        }
        CRC32 crc = new CRC32();
        // Encoding as UTF-8 makes the key independent of the platform charset. getValue returns
        // the unsigned 32-bit checksum in a long, from 0 to 4294967295.
        crc.update(deviceId.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    /** "model_release", e.g. "Pixel 7_14". */
    public static String getHardwareOs() {
        return Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The lower-case hex SHA-1 of the app's first signing certificate; "" when there is none. */
    public static String getSignatureSha1(Context context) {
        try {
            // GET_SIGNING_CERTIFICATES and signingInfo need API 28. On older devices, or with a
            // null context, the resulting error is caught as a Throwable and "" is returned. Only
            // the first signer is hashed.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return CommonUtils.toHex(sha1);
        } catch (Throwable t) {
            return "";
        }
    }
}
