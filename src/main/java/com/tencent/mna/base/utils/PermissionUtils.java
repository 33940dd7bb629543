/*
 * Answers whether the app holds the phone-state permission or a location permission, by checking
 * the current process against the package manager's grant state.
 */
package com.tencent.mna.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtils {
    public enum RequestType {
        REQ_TYPE_ALWAYS
    }

    private PermissionUtils() {
    }

    /**
     * Checks for this process's own pid and uid; a null context answers false instead of throwing.
     */
    private static boolean granted(Context context, String permission) {
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough to answer true.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasLocationPermission(Context context, RequestType reqType) {
        return hasLocationPermission(context);
    }
}
