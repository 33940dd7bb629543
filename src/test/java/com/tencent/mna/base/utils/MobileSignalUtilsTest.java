/*
 * Tests what MobileSignalUtils reads from a shadowed TelephonyManager: LTE signal values, the cell
 * id string, the SIM summary, and data state, subtype and gateway. setUp makes subscription 1 the
 * default data subscription served by the same TelephonyManager, sets operator 46001 and grants
 * READ_PHONE_STATE. Each test therefore starts with phone-state access but no location access.
 * Tests then grant or deny permissions to choose between a method's full answer and its fallback.
 */
package com.tencent.mna.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobileSignalUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TelephonyManager tm;
    private ShadowTelephonyManager shadowTm;

    @Before
    public void setUp() {
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowTm = shadowOf(tm);
        // Subscription 1 is both the default data subscription and mapped to tm, so a
        // per-subscription lookup lands on the same shadow.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowTm.setTelephonyManagerForSubscriptionId(1, tm);
        shadowTm.setNetworkOperator("46001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds an LTE-only SignalStrength through constructors called by reflection; the last LTE
     * field, timing advance, is 0, and every other technology keeps its defaults.
     */
    private static SignalStrength lteSignal(int rssi, int rsrp, int rsrq, int rssnr, int cqi) {
        CellSignalStrengthLte lte = ReflectionHelpers.callConstructor(CellSignalStrengthLte.class,
                ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, rsrp), ClassParameter.from(int.class, rsrq),
                ClassParameter.from(int.class, rssnr), ClassParameter.from(int.class, cqi), ClassParameter.from(int.class, 0));
        return ReflectionHelpers.callConstructor(SignalStrength.class,
                ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
                ClassParameter.from(CellSignalStrengthGsm.class, new CellSignalStrengthGsm()),
                ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
                ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
                ClassParameter.from(CellSignalStrengthLte.class, lte),
                ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
    }

    @Test
    public void signalValuesComeFromTheLteCell() {
        shadowTm.setSignalStrength(lteSignal(-60, -90, -10, 25, 12));
        // The argument-less getters below read what this refresh stored, so it runs first and must
        // succeed.
        assertTrue(MobileSignalUtils.refreshSignalStrength(app));
        assertEquals(-90, MobileSignalUtils.getRsrp());
        assertEquals(-10, MobileSignalUtils.getRsrq());
        assertEquals(12, MobileSignalUtils.getCqi());
        // rssnr is read at a tenth, rounded up
        assertEquals(3, MobileSignalUtils.getSinr());
        // The dBm figure follows rsrp, -90, not the rssi of -60.
        assertEquals(-90, MobileSignalUtils.getSignalDbm());
        assertEquals(3, MobileSignalUtils.getSignalLevel());
        // the list held no NR cell
        assertFalse(MobileSignalUtils.isNrConnected());
    }

    @Test
    public void cellIsMccMncLacCiWithLocationPermissionElseTheLastKnownCell() {
        Bundle bundle = new Bundle();
        GsmCellLocation cell = new GsmCellLocation();
        // A GSM location with lac 4097 and cid 12345 is put in a bundle and set as the shadow's
        // cell location.
        cell.setLacAndCid(4097, 12345);
        cell.fillInNotifierBundle(bundle);
        shadowTm.setCellLocation(cell);

        // Without location permission, the last cell info kept by NetworkChangeReceiver is
        // returned as it stands.
        NetworkChangeReceiver.getInstance().lastCellInfo = "460_01_1_2";
        assertEquals("460_01_1_2", MobileSignalUtils.getCellInfo(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With fine location the string is mcc_mnc_lac_cid: operator 46001 splits into 460 and 01,
        // then 4097 and 12345 follow.
        assertEquals("460_01_4097_12345", MobileSignalUtils.getCellInfo(app));
        assertEquals("460_01_4097_12345", ProviderRegistry.getCellId(app));
        CellNetworkUtils.MobileInfo info = new CellNetworkUtils.MobileInfo();
        // fillMobileInfo writes the same cell string, and bandsPair comes back as -1_-1 in this
        // setup.
        MobileSignalUtils.fillMobileInfo(app, info, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
        assertEquals("460_01_4097_12345", info.cellLacCid);
        assertEquals("-1_-1", info.bandsPair);
    }

    @Test
    public void simSummaryIsAvailableUnderscoreActive() {
        SubscriptionInfo sim1 = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        SubscriptionInfo sim2 = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo();
        // Two active subscriptions, in slots 0 and 1.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(sim1, sim2));
        shadowTm.setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowTm.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        // Only slot 0 is ready, so 1 SIM is available out of 2 active, giving 1_2.
        assertEquals("1_2", MobileSignalUtils.getSimCardSummary(app));

        // Without phone-state permission both parts become -2.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowTm.setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("-2_-2", MobileSignalUtils.getSimCardSummary(app));
        // isSimCardReady still answers ready from the SIM state set just above, even with the
        // permission denied.
        assertTrue(MobileSignalUtils.isSimCardReady(app));
    }

    @Test
    public void dataStateSubtypeAndGateway() {
        assertTrue(MobileSignalUtils.getMobileDataState(app) != null);
        // Robolectric's default mobile network is EDGE: 2G
        assertEquals(2, MobileSignalUtils.getMobileSubType(app));
        // With no link properties set, and with a null context, the gateway falls back to 0.0.0.0.
        assertEquals("0.0.0.0", MobileSignalUtils.getGatewayIp(app));
        assertEquals("0.0.0.0", MobileSignalUtils.getGatewayIp(null));
    }
}
