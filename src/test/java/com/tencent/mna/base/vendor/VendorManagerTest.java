/*
 * Tests how VendorManager picks the device brand from Build.MANUFACTURER, and how brand-specific
 * calls answer when the vendor's system APIs are absent. The chosen vendor is cached in the static
 * cachedVendor field, so the field is cleared before and after each test. MANUFACTURER is changed
 * through reflection and restored afterwards.
 */
package com.tencent.mna.base.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.melvatia.sdk.SingletonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VendorManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Saved at construction so tearDown can restore it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @Before
    public void forgetTheVendor() {
        ReflectionHelpers.setStaticField(VendorManager.class, "cachedVendor", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(VendorManager.class, "cachedVendor", null);
    }

    @Test
    public void thisMachineIsOtherAndEveryAuxWifiCallGoesToIt() {
        SingletonManager manager = SingletonManager.getInstance();
        // Robolectric's manufacturer matches no brand, so every aux Wi-Fi query returns false and
        // opening its settings gives -1.
        assertEquals(Vendor.VendorBrand.OTHER, manager.getBrand());
        assertEquals(Vendor.VendorBrand.OTHER, VendorManager.currentBrand());
        assertFalse(manager.isAuxWifiSupported(context));
        assertFalse(manager.isAuxWifiEnabled(context));
        assertFalse(manager.isThirdWifiConnected(context));
        assertFalse(manager.requestAuxNetwork(context, new ConnectivityManager.NetworkCallback()));
        assertEquals(-1, manager.openAuxWifiSettings(context));
    }

    @Test
    public void theVendorIsPickedOnceAndAnInterceptorGivesOtherWithoutCaching() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        VendorManager manager = new VendorManager();
        manager.setInterceptor(() -> true);
        // An interceptor returning true forces OTHER without caching it, so once the interceptor
        // returns false the real brand is picked.
        assertEquals(Vendor.VendorBrand.OTHER, manager.getBrand());
        manager.setInterceptor(() -> false);
        assertEquals(Vendor.VendorBrand.VIVO, manager.getBrand());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // Once VIVO is cached, currentBrand keeps it even though MANUFACTURER changed.
        assertEquals(Vendor.VendorBrand.VIVO, VendorManager.currentBrand());
        // vivo's system APIs are absent here: its own fallbacks answer
        assertFalse(manager.isAuxWifiSupported(context));
        assertFalse(manager.isThirdWifiConnected(context));
        assertFalse(manager.isDualMobileSupported(context));
    }

    @Test
    public void vivoTellsTheWifiBandByFrequency() {
        // bandFromFrequency is called by reflection: 5745 MHz falls in the 5 GHz band and 6115 MHz
        // in the 6 GHz band.
        assertEquals(VivoVendor.BAND_5G, (int) ReflectionHelpers.callStaticMethod(VivoVendor.class, "bandFromFrequency",
                ReflectionHelpers.ClassParameter.from(int.class, 5745)));
        assertEquals(VivoVendor.BAND_6G, (int) ReflectionHelpers.callStaticMethod(VivoVendor.class, "bandFromFrequency",
                ReflectionHelpers.ClassParameter.from(int.class, 6115)));
    }

    @Test
    public void aBrandNameIsMatchedWithoutCaseOrBlanks() {
        // Blanks are dropped and case is ignored, so " REAL me " matches realme, which maps to
        // OPPO.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", " REAL me ");
        assertEquals(Vendor.VendorBrand.OPPO, VendorManager.currentBrand());
    }
}
