package com.tencent.mna.base.utils;

import android.os.Build;

/** Device facts from android.os.Build, read once. Some are named twice; each pair is one value. */
public class BuildInfo {
    public static final String model = Build.MODEL;
    public static final String device = Build.DEVICE;
    public static final String DEVICE = device;
    public static final String PRODUCT = Build.PRODUCT;
    public static final String BRAND = Build.BRAND;
    public static final String manufacturer = Build.MANUFACTURER;

    public static class SdkVersion {
        public static final int sdkInt = Build.VERSION.SDK_INT;
        public static final int SDK_INT = sdkInt;
    }

    public static class Version {
        public static final int sdkInt = SdkVersion.sdkInt;
    }
}
