/*
 * Copies a few android.os.Build fields into static constants once, when the class first loads. The
 * API level sits in the nested SdkVersion class, which loads on its own first use.
 */
package com.tencent.mna.base.utils;

import android.os.Build;

/** Device facts from android.os.Build, read once. */
public class BuildInfo {
    public static final String model = Build.MODEL;
    public static final String DEVICE = Build.DEVICE;
    public static final String PRODUCT = Build.PRODUCT;
    public static final String BRAND = Build.BRAND;
    public static final String manufacturer = Build.MANUFACTURER;

    public static class SdkVersion {
        public static final int sdkInt = Build.VERSION.SDK_INT;
    }
}
