/*
 * Holds one lazily created shared instance, built when getInstance first loads the nested holder
 * class; the private constructor blocks any other.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.vendor.VendorManager;

public class SingletonManager extends VendorManager {

    private static class SingletonHolder {
        private static final SingletonManager INSTANCE = new SingletonManager();
    }

    public static SingletonManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SingletonManager() {
    }
}
