/*
 * Returns the serving cell id by handing the context to MobileSignalUtils.getCellInfo and passing
 * its result on unchanged.
 */
package com.tencent.mna.base.utils;

import android.content.Context;

public final class ProviderRegistry {
    private ProviderRegistry() {
    }

    /** The serving cell as "mcc_mnc_lac_ci". */
    public static String getCellId(Context context) {
        return MobileSignalUtils.getCellInfo(context);
    }
}
