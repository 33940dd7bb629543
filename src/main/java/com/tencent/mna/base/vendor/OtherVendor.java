package com.tencent.mna.base.vendor;

import android.content.Context;

/**
 * 其他品牌类型默认实现
 */
class OtherVendor extends BaseVendor {
    @Override
    public VendorBrand getBrand() {
        return VendorBrand.OTHER;
    }

    @Override
    public boolean isVendor() {
        // Always matches, but it is not in VendorManager's list and is used only as the fallback.
        return true;
    }

    @Override
    protected boolean checkEnableAuxWifi(Context context) {
        return false;
    }

    @Override
    public boolean checkSupportAuxWifi(Context context) {
        return false;
    }

    @Override
    public int getTransportType(Context context) {
        // No real transport type; requests are already refused because support is always false.
        return -128;
    }
}
