/*
 * Reads cellular radio state for the default data subscription into process-wide static fields and
 * serves it through static getters. Updates arrive through a PhoneStateListener (signal strengths,
 * service state, cell info, and display info on API 30) and, on API 31 and above, a
 * TelephonyCallback for display info; signal and cell-info handlers run on TaskExecutor. Each
 * getter whose field still holds its sentinel (65535, or a negative level) first calls
 * registerSignalListener, which also re-seeds values from the cached cell or a direct
 * SignalStrength read, so an early read can still return the sentinel. NR state is held as three
 * separate estimates (service state, display info, signal list), and getNrState takes the first
 * one that is not -1, in that order. Identities for up to two cells are cached through the
 * synchronized setLastLacCid and formatted by getPhoneCellInfo as an underscore-joined string.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.TaskExecutor;
import com.melvatia.sdk.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobileSignalUtils {

    /**
     * Only the listener registered on the path where the phone-state permission is held is stored
     * here; once it is non-null, every later registerSignalListener call returns early on that
     * path.
     */
    private static MobileSignalListener listener;
    /**
     * Guards the no-permission path so its signal-only listener is registered at most once per
     * process; the with-permission path does not read this flag.
     */
    private static boolean listenerRegistered = false;
    /**
     * -1 means no reading has been taken yet; stored readings pass through clampSignalLevel, so
     * after the first update the value stays within 0..4.
     */
    private static int signalLevel = -1;
    /**
     * 65535 is the "not yet read" sentinel shared by this field and the four below; the getters
     * compare against it to decide whether to trigger listener registration.
     */
    private static int signalDbm = 65535;
    private static int sinr = 65535;
    private static int rsrp = 65535;
    private static int rsrq = 65535;
    private static int cqi = 65535;
    /**
     * Starts as a pair of empty items (hash 0), so callers can read mainLacCid.hash without a null
     * check; it is replaced or changed only inside setLastLacCid.
     */
    private static MobileSignalUtils.LacCidPair lacCidCache = new MobileSignalUtils.LacCidPair();
    /**
     * The three NR estimates use -1 for "unknown", 0 for no NR and 3 for NR connected; getNrState
     * reads them in the order service, display, signal.
     */
    private static int nrStateService = -1;
    private static int nrStateDisplay = -1;
    private static int nrStateSignal = -1;
    /**
     * Holds the registered DisplayInfoCallback; once it is non-null, registerDisplayInfoCallback
     * does nothing, which keeps the callback to one per process.
     */
    private static Object displayCallback = null;

    public static int getCqi() {
        // A sentinel value triggers registration, but the value returned is the one read before
        // that call, so the first call can still return 65535 even if registration seeds a CQI.
        if (cqi == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return cqi;
    }

    /**
     * Synchronized on the class, so concurrent getters cannot both pass the listener null check
     * and register twice.
     */
    public synchronized static void registerSignalListener(Context ctx) {
        if (ctx == null) {
            return;
        }
        // The method returns here, before any seeding or registration, when the calling thread has
        // no Looper; the listener is created on this same thread below.
        if (Looper.myLooper() == null) {
            Logger.i("registerMobileSignalListener failed, looper is null");
            return;
        }
        try {
            // Seeding runs on every call, even when a listener already exists, so each getter call
            // that sees a sentinel also refreshes values from the cell cache or a direct read.
            initSignalStrength();
            if (!PermissionUtils.hasPhoneStatePermission(ctx)) {
                // 无权限时只注册一次
                if (listenerRegistered) return;
                Logger.w("registerMobileSignalListener, skip info for no perm, try another way");
                listenerRegistered = true;
                TelephonyManager telephonyManager = getTelephonyManager(ctx);
                if (telephonyManager != null) {
                    telephonyManager.listen(new MobileSignalListener(ctx), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    Logger.w("registerMobileSignalListener, no perm, init for signal value only");
                }
                // The no-permission path still adds the API 31+ display-info callback, so the
                // display-based NR state can work without the phone-state permission.
                if (BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.S) {
                    Logger.w("registerMobileSignalListener, no perm, init for display info only");
                    registerDisplayInfoCallback(ctx, telephonyManager);
                }
                return;
            }
            if (listener != null) {
                return;
            }
            // The listener is assigned before the manager is fetched, so every later call with
            // permission returns at the check above, whatever happens below.
            listener = new MobileSignalListener(ctx);
            Logger.d("registerMobileSignalListener call");

            TelephonyManager telephonyManager = getTelephonyManager(ctx);
            if (telephonyManager == null) {
                Logger.d("registerMobileSignalListener failed, telephonyManager is null");
                return;
            }

            int flag = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            boolean withCellInfo = false;
            // Permission has already been confirmed at this point, so in effect this adds
            // cell-info updates only on API 17 and above.
            if (PermissionUtils.hasPhoneStatePermission(ctx) && BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.JELLY_BEAN_MR1) {
                flag |= PhoneStateListener.LISTEN_CELL_INFO;
                withCellInfo = true;
            }

            // Display-info updates through PhoneStateListener are requested only on API 30; on API
            // 31 and above the TelephonyCallback registered below delivers them instead.
            if (BuildInfo.SdkVersion.sdkInt == VERSION_CODES.R && PermissionUtils.hasPhoneStatePermission(ctx)) {
                flag |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                Logger.d("registerMobileSignalListener add LISTEN_DISPLAY_INFO_CHANGED for API 30");
            }

            telephonyManager.listen(listener, flag);

            // Android 12 注册获取分类5G网络
            if (BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.S) {
                registerDisplayInfoCallback(ctx, telephonyManager);
            }

            Logger.d("registerMobileSignalListener success, withCellInfo:" + withCellInfo);

        } catch (Throwable t) {
            Logger.e("registerMobileSignalListener exception:" + t.getMessage());
        }
    }

    public static int getRsrq() {
        if (rsrq == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return rsrq;
    }

    public static int getRsrp() {
        if (rsrp == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return rsrp;
    }

    /**
     * Returns the shared cache object itself; setLastLacCid can later change its items in place,
     * so a caller holding this reference sees those changes.
     */
    public static synchronized LacCidPair getLacCidCache() {
        return lacCidCache;
    }

    /**
     * True when the chosen NR estimate is 2 or 3; for example, nrStateService -1 with
     * nrStateDisplay 3 gives 3, which counts as connected.
     */
    public static boolean isNrConnected() {
        int nrState = getNrState();
        return isNrConnectedState(nrState);
    }

    public static int getNrState() {
        // Service state takes priority: a service-derived 0 hides a display-derived 3, and the
        // signal list is used only when both earlier estimates are -1.
        if (nrStateService != -1) {
            return nrStateService;
        }
        if (nrStateDisplay != -1) {
            return nrStateDisplay;
        }
        return nrStateSignal;
    }

    public static boolean isNrIdleNow() {
        int nrState = getNrState();
        return isNrIdle(nrState);
    }

    public static int getSignalLevel() {
        // Registration is triggered only while no level has been stored; the initial -1 is
        // returned as 0 through the clamp.
        if (signalLevel < 0) {
            registerSignalListener(AppContext.getContext());
        }
        return clampSignalLevel(signalLevel);
    }

    public static int getSinr() {
        if (sinr == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return sinr;
    }

    public static int getSignalDbm() {
        // Any positive value, including the initial 65535 or 99 stored for an unknown GSM reading,
        // triggers registration, because valid dBm readings are expected to be zero or negative.
        if (signalDbm > 0) {
            registerSignalListener(AppContext.getContext());
        }
        return signalDbm;
    }

    /**
     * Seeds the signal fields before any listener event arrives: first from the CellInfo of the
     * cached main cell, otherwise (API 28+) from a direct SignalStrength read. Failures are
     * swallowed and leave the fields at their previous values.
     */
    private static void initSignalStrength() {
        try {
            if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.JELLY_BEAN_MR1) {
                return;
            }

            List<CellSignalStrength> cellSignalStrengths = new ArrayList<>();
            // 优先使用lacCid缓存中主卡的 signalStrengths
            MobileSignalUtils.LacCidPair lacCidPair = lacCidCache;
            // CellInfoNr exists only from API 29, so the instanceof test on it is guarded by this
            // flag; WCDMA cells match none of the branches and add nothing.
            boolean lacCidHasInfoQ = BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.Q;
            if (lacCidPair != null) {
                CellInfo cellInfo = lacCidPair.mainLacCid.cellInfo;
                if (cellInfo != null) {
                    if (lacCidHasInfoQ && cellInfo instanceof CellInfoNr) {
                        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                        cellSignalStrengths.add((CellSignalStrengthNr) cellInfoNr.getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoGsm) {
                        cellSignalStrengths.add(((CellInfoGsm) cellInfo).getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoCdma) {
                        cellSignalStrengths.add(((CellInfoCdma) cellInfo).getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoLte) {
                        cellSignalStrengths.add(((CellInfoLte) cellInfo).getCellSignalStrength());
                    }
                }
            }

            SignalStrength ss = null;
            // On API 28 the direct read succeeds, but getCellSignalStrengths returns an empty list
            // below API 29, so updateSignalStrengths then changes nothing.
            if (cellSignalStrengths.isEmpty() && BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.P) {
                TelephonyManager telephonyManager = getTelephonyManager(AppContext.getContext());
                ss = telephonyManager.getSignalStrength();
                cellSignalStrengths = getCellSignalStrengths(ss);
            }
            Logger.i("MobileSignalListener init getCellSignalStrengths, size: " + cellSignalStrengths.size());
            updateSignalStrengths(ss, cellSignalStrengths);
        } catch (Throwable t) {
        }
    }

    /**
     * Idle means a known state that is not connected; for example, 0 is idle, while 3 (connected)
     * and -1 (unknown) are not.
     */
    public static boolean isNrIdle(int nrState) {
        return !isNrConnectedState(nrState) && !isNrNone(nrState);
    }

    /**
     * Both branches return false, so getCellInfo and getPhoneCellInfo always take the path that
     * reads the legacy CellLocation instead of the LacCid cache.
     */
    public static boolean hasCellInfoSupport() {
        if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return false;
    }

    /**
     * Returns the per-technology strengths only on API 29 and above; older levels, or an exception
     * such as a null signalStrength, give an empty immutable list.
     */
    private static List<CellSignalStrength> getCellSignalStrengths(SignalStrength signalStrength) {
        try {
            // API 29新增方法SignalStrength.getCellSignalStrengths
            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.Q) {
                return signalStrength.getCellSignalStrengths();
            }
        } catch (Exception e) {
        }
        return Collections.emptyList();
    }

    /**
     * Fallback used when a strength entry is neither NR nor LTE; it derives level and dBm from the
     * aggregate SignalStrength instead of one cell.
     */
    private static void updateLevelFromStrength(SignalStrength signalStrength) {
        if (signalStrength == null) return;

        try {
            signalLevel = clampSignalLevel(signalStrength.getLevel());
            if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99) {
                    // Converts the GSM ASU reading (0..31) to dBm as 2 * ASU - 113; for example,
                    // ASU 20 gives -73 dBm.
                    signalDbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    // ASU 99 marks an unknown reading; it is stored as 99 unconverted, and the
                    // positive value makes getSignalDbm trigger registration again.
                    signalDbm = signalStrength.getGsmSignalStrength();
                }
            } else {
                signalDbm = signalStrength.getCdmaDbm();
            }
        } catch (Throwable t) {
        }
    }

    public static String getCellInfo(Context context) {
        return getCellInfo(context, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
    }

    /**
     * The first branch is never taken while hasCellInfoSupport returns false, so in practice the
     * location comes from getPhoneCellInfo with a null pair.
     */
    public static String getCellInfo(Context context, PermissionUtils.RequestType reqType) {
        String cellInfo = null;
        if (hasCellInfoSupport()) {
            MobileSignalUtils.LacCidPair lacCidInfo = getLacCidInfo(context, reqType);
            cellInfo = getPhoneCellInfo(context, lacCidInfo, reqType);
        } else {
            cellInfo = getPhoneCellInfo(context, null, reqType);
        }
        return cellInfo;
    }

    /**
     * Scopes the manager to the default data subscription on API 24 and above, so readings follow
     * the SIM that carries data; if scoping throws, the unscoped manager is returned.
     */
    public static TelephonyManager getTelephonyManager(Context ctx) {
        TelephonyManager telephonyManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager != null && BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.N) {
                telephonyManager = telephonyManager.createForSubscriptionId(
                        SubscriptionManager.getDefaultDataSubscriptionId());
            }
        } catch (Throwable t) {
            Logger.i("getTelephonyManager exception:" + t.getMessage());
        }
        return telephonyManager;
    }

    /**
     * Reads the user's mobile-data switch through the non-public getMobileDataEnabled method; any
     * reflection or cast failure falls through to STATE_UNKNOWN.
     */
    public static MobileDataState getMobileDataState(Context ctx) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
            boolean isMobileEnable;
            // Below API 21 the method lives on the binder service held in ConnectivityManager's
            // mService field, so that field is read first and the method is invoked on it.
            if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.LOLLIPOP) {
                Field mService = cmClass.getDeclaredField("mService");
                mService.setAccessible(true);
                Object instance = mService.get(connectivityManager);
                Class iServiceClass = Class.forName(instance.getClass().getName());
                Method getMobileDataEnabled = iServiceClass.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabled.setAccessible(true);
                isMobileEnable = (boolean) getMobileDataEnabled.invoke(instance);
            } else {
                final Method getMobileDataEnabled = cmClass.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabled.setAccessible(true);
                isMobileEnable = (boolean) getMobileDataEnabled.invoke(connectivityManager);
            }
            Logger.i("isMobileSwitchEnable:" + isMobileEnable);
            return isMobileEnable ? MobileDataState.STATE_ON : MobileDataState.STATE_OFF;
        } catch (Throwable t) {
            Logger.e("isMobileSwitchEnable exception:" + t.getMessage());
        }
        Logger.i("isMobileSwitchEnable:unknown");
        return MobileDataState.STATE_UNKNOWN;
    }

    /**
     * Merges a freshly read pair into the cache. Hash 0 marks an empty item. A full pair replaces
     * the cache object; a main-only pair either refreshes the main slot or swaps the slots; a
     * backup-only pair changes nothing.
     */
    public static synchronized void setLastLacCid(MobileSignalUtils.LacCidPair lacCidPair) {
        if (lacCidPair == null) {
            return;
        }
        if (lacCidPair.mainLacCid.hash == 0 && lacCidPair.backupLacCid.hash == 0) {
            return;
        }
        boolean logChanged = false;
        // The change is worked out before the cache is mutated, so the log shows the merged result
        // whenever either incoming hash differs from the cache.
        if (lacCidPair.mainLacCid.hash != lacCidCache.mainLacCid.hash
                || lacCidPair.backupLacCid.hash != lacCidCache.backupLacCid.hash) {
            logChanged = true;
        }
        if (lacCidPair.mainLacCid.hash != 0 && lacCidPair.backupLacCid.hash != 0) {
            // The incoming pair becomes the cache by reference, so the caller and the cache share
            // one object from here on.
            lacCidCache = lacCidPair;
        } else if (lacCidPair.mainLacCid.hash != 0) {
            // The main slot is taken when it is empty or holds the same cell. A main hash that
            // matches neither cached slot is dropped and the cache stays as it was.
            if (lacCidCache.mainLacCid.hash == 0 || lacCidCache.mainLacCid.hash == lacCidPair.mainLacCid.hash) {
                lacCidCache.mainLacCid = lacCidPair.mainLacCid;
            } else if (lacCidCache.backupLacCid.hash == lacCidPair.mainLacCid.hash) {
                // 主副卡互换
                MobileSignalUtils.LacCidItem oldMainLacCid = lacCidCache.mainLacCid;
                lacCidCache.mainLacCid = lacCidPair.mainLacCid;
                // Example: with cache main A and backup B, an incoming main B gives main B and
                // backup A, so a swap of the primary and secondary SIM keeps both cells.
                lacCidCache.backupLacCid = oldMainLacCid;
            }
        }
        if (logChanged) {
            Logger.i("setLastLacCid, LacCidMain: " + lacCidCache.mainLacCid + ", LacCidBackup: " + lacCidCache.backupLacCid);
        }
    }

    public static boolean isSimCardReady(Context context) {
        // Defaults to true, so a missing TelephonyManager or an exception reports the SIM as
        // ready; the data state is read only for the log line.
        boolean isReady = true;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return isReady;
            }

            int simState = manager.getSimState();
            isReady = simState == TelephonyManager.SIM_STATE_READY;
            int dataState = manager.getDataState();
            Logger.i("simState:" + simState + ", dataState:" + dataState + ", isSimCardReady:" + isReady);
        } catch (Exception e) {
            Logger.i("isSimCardReady exception:" + e.getMessage());
        }
        return isReady;
    }

    /**
     * Returns true only when per-cell strengths were found, which requires API 29 or above; the
     * aggregate strength may still update the fields through the fallback path.
     */
    public static boolean refreshSignalStrength(Context context) {
        try {
            TelephonyManager manager = getTelephonyManager(context);
            if (manager == null) {
                return false;
            }

            SignalStrength ss = manager.getSignalStrength();
            List<CellSignalStrength> cellSignalStrengths = getCellSignalStrengths(ss);
            updateSignalStrengths(ss, cellSignalStrengths);
            return !cellSignalStrengths.isEmpty();
        } catch (Throwable t) {
            Logger.i("MobileSignalListener updateNrStateFromSignalStrength exception:" + t.getMessage());
        }
        return false;
    }

    /**
     * Registers at most one TelephonyCallback per process for display info, which needs API 31
     * (callers check this first); tablets are skipped and no callback is stored for them.
     */
    private static void registerDisplayInfoCallback(Context ctx, TelephonyManager manager) {
        try {
            if (displayCallback != null) {
                return;
            }

            if (AppContextHolder.isTablet(ctx)) {
                Logger.d("MobileSignalListener registerDisplayInfoCallback ignore for tablet");
                return;
            }

            if (manager == null) {
                manager = getTelephonyManager(ctx);
            }

            if (manager != null) {
                DisplayInfoCallback callback = new DisplayInfoCallback();
                // The main executor delivers display-info changes on the main thread, while
                // signal-strength events from the listener are processed on TaskExecutor.
                manager.registerTelephonyCallback(ctx.getMainExecutor(), callback);
                displayCallback = callback;
                Logger.d("MobileSignalListener registerDisplayInfoCallback success for API 31+");
            }

        } catch (Throwable t) {
            Logger.e("MobileSignalListener registerDisplayInfoCallback exception:" + t.getMessage());
        }
    }

    /**
     * Maps the override network type into nrStateDisplay: NONE gives -1, the three NR override
     * types give 3, and any other override type (such as the LTE ones) gives 0.
     */
    private static void handleDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        try {
            if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.R) {
                return;
            }

            if (displayInfo == null) {
                return;
            }

            int oldNrState = nrStateDisplay;
            int overrideNetworkType = displayInfo.getOverrideNetworkType();

            if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                nrStateDisplay = -1;
                Logger.i("MobileSignalListener handleDisplayInfoChanged getNrState none get:"
                        + nrStateDisplay + ", overrideNetworkType:" + overrideNetworkType);
            } else if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                    || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
            ) {
                // 3: NR 已连接
                nrStateDisplay = 3;
                Logger.i("MobileSignalListener handleDisplayInfoChanged getNrState valid get:" +
                        nrStateDisplay + ", overrideNetworkType:" + overrideNetworkType);
            }
            else {
                nrStateDisplay = 0;
                Logger.i("MobileSignalListener handleDisplayInfoChanged getNrState invalid get:"
                        + nrStateDisplay + ", overrideNetworkType:" + overrideNetworkType);
            }

            // Re-reading the signal list after a change or a NONE override refreshes nrStateSignal
            // too, so both display and signal estimates follow the same transition.
            if (oldNrState != nrStateDisplay || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                TelephonyManager manager = getTelephonyManager(AppContext.getContext());
                if (manager != null) {
                    SignalStrength ss = manager.getSignalStrength();
                    List<CellSignalStrength> cellSignalStrengths = getCellSignalStrengths(ss);
                    updateSignalStrengths(ss, cellSignalStrengths);
                }
            }
        } catch (Throwable t) {
            Logger.i("MobileSignalListener handleDisplayInfoChanged getNrState exception:" + t.getMessage());
        }
    }

    /**
     * The API 31+ callback only forwards to the shared handler, so display info reported here and
     * through the API 30 PhoneStateListener is processed the same way.
     */
    static class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            handleDisplayInfoChanged(telephonyDisplayInfo);
        }
    }

    public static int getMobileSubType(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the first TYPE_MOBILE entry in the array is considered; the loop returns as
            // soon as it finds one.
            NetworkInfo[] infos = connectivityManager != null ? connectivityManager.getAllNetworkInfo() : null;
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (!info.isAvailable()) {
                            return CellNetworkUtils.TYPE_NONE;
                        }
                        int type = CellNetworkUtils.getNetworkType(context, info);
                        // A TYPE_NONE result from the classifier is reported as 4 for an available
                        // mobile interface, so TYPE_NONE is returned only when the interface is
                        // unavailable, absent or an exception occurs.
                        if (type == CellNetworkUtils.TYPE_NONE) {
                            type = 4;
                        }
                        return type;
                    }
                }
            }
        } catch (Exception e) {
            Logger.i("getMobileSubType exception:" + e.getMessage());
        }
        return CellNetworkUtils.TYPE_NONE;
    }

    public enum MobileDataState {
        STATE_UNKNOWN,
        STATE_OFF,
        STATE_ON
    }

    // 非华为/荣耀机型的数值按十分之一换算
    // Rounded up: 25 gives 3, 30 gives 3 and -35 gives -3.
    private static int normalizeSignalValue(int value) {
        String brand = BuildInfo.manufacturer;
        if (brand.equalsIgnoreCase( "huawei")||brand.equalsIgnoreCase( "honor"))
            return value;
        // Java's remainder takes the sign of the dividend, so negative values are truncated toward
        // zero and never incremented; for example, -31 gives -3.
        int i = value % 10;
        value /= 10;
        if (i > 0)
            value++;
        return value;
    }

    /**
     * Builds "mcc_mnc_lac_ci". -1 marks a part that could not be read and -2 marks a part withheld
     * because location permission is missing. The cLacCidPair argument is read only when
     * hasCellInfoSupport is true.
     */
    public static String getPhoneCellInfo(Context context, MobileSignalUtils.LacCidPair cLacCidPair, PermissionUtils.RequestType reqType) {
        String cell_info = "-1_-1_-1_-1";
        String mcc = "-1";
        String mnc = "-1";
        int lac = -1;
        int ci = -1;
        try {

            String operator = null;
            TelephonyManager mTelephonyManager = getTelephonyManager(context);
            if (mTelephonyManager != null) {
                operator = mTelephonyManager.getNetworkOperator();
            }
            if (operator == null) {
                return cell_info;
            }
            // The first three characters are the MCC and the rest is the MNC; an operator string
            // such as 12345 splits into 123 and 45, while a string shorter than three characters
            // throws, and the catch returns the default string.
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
            cell_info = mcc + "_" + mnc + "_" + lac + "_" + ci;

            if (!PermissionUtils.hasLocationPermission(context, reqType)) {
                // Without location permission, the REQ_TYPE_ALWAYS mode returns the string last
                // stored by NetworkChangeReceiver instead of the -2 placeholders.
                if (reqType == PermissionUtils.RequestType.REQ_TYPE_ALWAYS) {
                    NetworkChangeReceiver receiver = NetworkChangeReceiver.getInstance();
                    cell_info = receiver.lastCellInfo;
                    return cell_info;
                }
                Logger.i("getPhoneCellInfo no permission");
                cell_info = mcc + "_" + mnc + "_-2_-2";
                return cell_info;
            }
            if (hasCellInfoSupport()) {
                MobileSignalUtils.LacCidItem lacCidMain = cLacCidPair.mainLacCid;
                lac = lacCidMain.lac;
                ci = lacCidMain.cid;
                Logger.i("getPhoneCellInfo LacCid cellInfo:" + cLacCidPair.mainLacCid);
            } else {
                // Legacy path: a GSM location gives LAC and CID, and a CDMA location gives network
                // id and base station id; any other or null location keeps -1 for both.
                CellLocation cellLocation = mTelephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCell = (GsmCellLocation) cellLocation;
                    lac = gsmCell.getLac();
                    ci = gsmCell.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCell = (CdmaCellLocation) cellLocation;
                    lac = cdmaCell.getNetworkId();
                    ci = cdmaCell.getBaseStationId();
                }
            }
            cell_info = mcc + "_" + mnc + "_" + lac + "_" + ci;
        } catch (Throwable t) {
            Logger.i("getPhoneCellInfo exception:" + t.getMessage());
        }
        return cell_info;
    }

    /**
     * Returns an empty list for every input, so getLacCidFromCellInfos only ever sees real cells
     * when the listener's onCellInfoChanged passes them in.
     */
    private static List<CellInfo> getAllCellInfo(Context ctx, PermissionUtils.RequestType reqType) {
        Logger.i("getAllCellInfoWithTimeout DISABLE_CELL_INFO_CODES");
        return Collections.emptyList();
    }

    /**
     * Keeps only the first reported band; for example, {3, 41} gives "3", and a null or empty
     * array gives "-1".
     */
    private static String bandsToString(int[] bands) {
        if (bands == null || bands.length == 0) {
            return "-1";
        }

        return String.valueOf(bands[0]);
    }

    /**
     * Turns one CellInfo into a LacCidItem. The hash comes from the cell identity's hashCode, so
     * it is set even without location permission, while lac and cid stay -1 in that case. A cell
     * type matched by no branch keeps hash 0 and is dropped by getLacCidFromCellInfos.
     */
    public static LacCidItem getLacCidFromCellInfo(CellInfo cellInfo, PermissionUtils.RequestType reqType) {
        LacCidItem cachedLacCid = new LacCidItem();
        if (cellInfo == null) {
            return cachedLacCid;
        }

        if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.JELLY_BEAN_MR2) {
            return cachedLacCid;
        }

        Context ctx = AppContext.getContext();
        // CellInfoNr is checked first and only on API 29+, where the class exists. For NR, TAC is
        // stored as lac and PCI as cid.
        if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
            Logger.i("getLacCidFromCellInfos info NR");
            CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
            CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
            cachedLacCid.hash = cellIdentityNr.hashCode();
            if (PermissionUtils.hasLocationPermission(ctx, reqType)) {
                cachedLacCid.lac = (cellIdentityNr.getTac());
                cachedLacCid.cid = (cellIdentityNr.getPci());
            }

            // API 30 起可获取 Bands 信息
            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.R) {
                int[] bands = cellIdentityNr.getBands();
                cachedLacCid.bands = (bandsToString(bands));
            }
            cachedLacCid.cellInfo = cellInfo;
            cachedLacCid.cellInfoType = 7;

        } else if (cellInfo instanceof CellInfoLte) {
            Logger.i("getLacCidFromCellInfos info LTE");
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            cachedLacCid.hash = cellIdentityLte.hashCode();
            if (PermissionUtils.hasLocationPermission(ctx, reqType)) {
                cachedLacCid.lac = (cellIdentityLte.getTac());
                cachedLacCid.cid = (cellIdentityLte.getCi());
            }

            if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.R) {
                int[] bands = cellIdentityLte.getBands();
                cachedLacCid.bands = (bandsToString(bands));
            }
            cachedLacCid.cellInfo = cellInfo;
            cachedLacCid.cellInfoType = 3;

        } else if (cellInfo instanceof CellInfoWcdma) {
            Logger.i("getLacCidFromCellInfos info WCDMA");
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            cachedLacCid.hash = cellIdentityWcdma.hashCode();
            if (PermissionUtils.hasLocationPermission(ctx, reqType)) {
                cachedLacCid.lac = cellIdentityWcdma.getLac();
                cachedLacCid.cid = cellIdentityWcdma.getCid();
            }

            cachedLacCid.cellInfo = cellInfo;
            cachedLacCid.cellInfoType = 2;

        } else if (cellInfo instanceof CellInfoGsm) {
            Logger.i("getLacCidFromCellInfos info GSM");
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
            cachedLacCid.hash = cellIdentityGsm.hashCode();
            if (PermissionUtils.hasLocationPermission(ctx, reqType)) {
                cachedLacCid.lac = cellIdentityGsm.getLac();
                cachedLacCid.cid = cellIdentityGsm.getCid();
            }

            cachedLacCid.cellInfo = cellInfo;
            cachedLacCid.cellInfoType = 1;

        } else if (cellInfo instanceof CellInfoCdma) {
            Logger.i("getLacCidFromCellInfos info CDMA");
            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
            cachedLacCid.hash = cellIdentityCdma.hashCode();
            if (PermissionUtils.hasLocationPermission(ctx, reqType)) {
                cachedLacCid.lac = cellIdentityCdma.getNetworkId();
                cachedLacCid.cid = cellIdentityCdma.getBasestationId();
            }

            cachedLacCid.cellInfo = cellInfo;
            // WCDMA and CDMA both record cellInfoType 2, so the type code alone does not tell
            // these two apart.
            cachedLacCid.cellInfoType = 2;
        }
        return cachedLacCid;
    }

    /**
     * Picks up to two registered cells, in list order, as main and backup. When no cell gives a
     * non-zero hash, a populated cache is returned instead; otherwise the new pair is merged into
     * the cache.
     */
    public static MobileSignalUtils.LacCidPair getLacCidFromCellInfos(List<CellInfo> infoList, PermissionUtils.RequestType reqType) {
        MobileSignalUtils.LacCidPair cachedLacCidPair = new MobileSignalUtils.LacCidPair();
        if (infoList == null) {
            return cachedLacCidPair;
        }

        if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.JELLY_BEAN_MR2) {
            return cachedLacCidPair;
        }
        if (!PermissionUtils.hasLocationPermission(AppContext.getContext(), reqType)) {
            Logger.i("getLacCidFromCellInfos no permission");
            return cachedLacCidPair;
        }

        Logger.i("getLacCidFromCellInfos infos count:" + infoList.size());
        List<MobileSignalUtils.LacCidItem> lacCidItems = new ArrayList<>();
        for (CellInfo cellInfo : infoList) {
            // Unregistered neighbour cells are skipped, except when the list has one entry, in
            // which case that single cell is used even if it is unregistered.
            if (!cellInfo.isRegistered() && infoList.size() > 1) {
                continue;
            }
            MobileSignalUtils.LacCidItem lacCidItem = getLacCidFromCellInfo(cellInfo, reqType);
            if (lacCidItem != null && lacCidItem.hash != 0) {
                lacCidItems.add(lacCidItem);
            }
        }

        if (lacCidItems.size() == 1) {
            cachedLacCidPair.mainLacCid = lacCidItems.get(0);
        } else if (lacCidItems.size() > 1) {
            cachedLacCidPair.mainLacCid = lacCidItems.get(0);
            cachedLacCidPair.backupLacCid = lacCidItems.get(1);
        } else {
            Logger.i("getLacCidFromCellInfos no valid cell info");
        }

        // 获取不到小区信息的时候使用缓存
        if (cachedLacCidPair.mainLacCid.hash == 0) {
            MobileSignalUtils.LacCidPair lacCidCache = getLacCidCache();
            if (lacCidCache != null && lacCidCache.mainLacCid.hash != 0) {
                // The returned object is then the shared cache itself, not a copy, so later merges
                // in setLastLacCid are visible to the caller.
                cachedLacCidPair = lacCidCache;
            }
        } else {
            // 更新缓存的小区信息
            setLastLacCid(cachedLacCidPair);
        }
        return cachedLacCidPair;
    }

    // 获取一到两个主副卡的基站信息
    public static MobileSignalUtils.LacCidPair getLacCidInfo(Context context, PermissionUtils.RequestType reqType) {
        // A populated cache short-circuits any fresh read; otherwise the empty list from
        // getAllCellInfo yields a new pair whose items hold default values.
        MobileSignalUtils.LacCidPair cachedLacCidPair = getLacCidCache();
        if (cachedLacCidPair != null && cachedLacCidPair.mainLacCid.hash != 0) {
            return cachedLacCidPair;
        }

        List<CellInfo> cellInfoList = getAllCellInfo(context, reqType);
        return getLacCidFromCellInfos(cellInfoList, reqType);
    }

    /**
     * Applies each per-cell strength to the shared fields in list order, so the last entry wins.
     * For example, [LTE, NR] leaves the NR values in place, but CQI keeps the LTE value because NR
     * entries do not set it.
     */
    public static void updateSignalStrengths(SignalStrength signalStrength, List<CellSignalStrength> cellSignalStrengths) {
        try {
            int count = cellSignalStrengths.size();
            boolean find5GNet = false;
            int i = 0;
            // 遍历所有信号强度
            for (CellSignalStrength cellSignalStrength : cellSignalStrengths) {
                int oldSignalLevel = signalLevel;
                i++;
                if (BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.Q && cellSignalStrength instanceof CellSignalStrengthNr) {
                    find5GNet = true;
                    CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellSignalStrength;

                    // The NR level is the higher of the public level and the reflected getLevelHw
                    // value (0 when unavailable), then clamped to 0..4.
                    signalLevel = clampSignalLevel(Math.max(cellSignalStrengthNr.getLevel(), getLevelHw(cellSignalStrengthNr)));
                    signalDbm = cellSignalStrengthNr.getDbm();
                    rsrp = cellSignalStrengthNr.getSsRsrp();
                    rsrq = cellSignalStrengthNr.getSsRsrq();
                    sinr = cellSignalStrengthNr.getSsSinr();

                    if (oldSignalLevel != signalLevel) {
                        Logger.i("MobileSignalListener on NR loop/total:" + i + "/" + count
                                + ", level/dbm:" + signalLevel + "/" + signalDbm
                                + ", 5G, " + cellSignalStrengthNr.toString());
                    }
                } else if (cellSignalStrength instanceof CellSignalStrengthLte) {
                    CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) cellSignalStrength;

                    signalLevel = clampSignalLevel(cellSignalStrengthLte.getLevel());
                    signalDbm = cellSignalStrengthLte.getDbm();
                    rsrp = cellSignalStrengthLte.getRsrp();
                    rsrq = cellSignalStrengthLte.getRsrq();
                    // LTE RSSNR goes through normalizeSignalValue, which scales it down by ten
                    // except on Huawei and Honor devices, so sinr is not in the same units across
                    // brands.
                    sinr = normalizeSignalValue(cellSignalStrengthLte.getRssnr());
                    cqi = cellSignalStrengthLte.getCqi();

                    if (oldSignalLevel != signalLevel) {
                        Logger.i("MobileSignalListener on Lte loop:" + i + ", level/dbm:" + signalLevel + "/" + signalDbm + ", 4G , [count:" +
                                cellSignalStrengths.size() + "], " + cellSignalStrengthLte.toString());
                    }
                }
                else {
                    // Entries other than NR or LTE fall back to the aggregate SignalStrength; with
                    // a null aggregate this returns without changing anything.
                    updateLevelFromStrength(signalStrength);
                    if (oldSignalLevel != signalLevel) {
                        Logger.i("MobileSignalListener on GSM 2G/3G loop:" + i +
                                ", [count:" + cellSignalStrengths.size() + "], " + signalStrength.toString());
                    }
                }

            }

            // The signal-derived NR state is updated only when the list is non-empty, so an empty
            // list, such as one from an API level below 29, keeps the previous estimate.
            if (count > 0) {
                setNrStateFromSignal(find5GNet);
            }
        } catch (Throwable t) {
            // If a cast or accessor throws partway through the list, the aggregate strength is
            // applied so the level and dBm still get a value.
            updateLevelFromStrength(signalStrength);
            Logger.e("MobileSignalListener exception: " + t);
        }
    }

    public static String getGatewayIp(Context context) {
        if (context == null) {
            return "0.0.0.0";
        }
        try {
            String gatewayIp = CellNetworkUtils.getNetworkState(context).route.gateway;
            Logger.i("Mobile: getGatewayIp from route:" + gatewayIp);
            if (!gatewayIp.isEmpty()) {
                return gatewayIp;
            }
        } catch (Throwable t) {
        }
        return "0.0.0.0";
    }

    /**
     * Sets 3 when any NR entry was seen in the last list and 0 otherwise; it never writes -1, so
     * once set this estimate cannot fall back to unknown.
     */
    private static void setNrStateFromSignal(boolean find5GNet) {
        int oldState = nrStateSignal;

        if (find5GNet) {
            nrStateSignal = 3;
            if (3 != oldState) {
                Logger.i("MobileSignalListener updateNrStateFromSignalStrength: getNrState detected signal, state connected");
            }
        } else {
            nrStateSignal = 0;
            if (oldState != 0) {
                Logger.i("MobileSignalListener updateNrStateFromSignalStrength: getNrState no signal, state none");
            }
        }
    }

    /**
     * Reads a non-public getLevelHw method by reflection on NR strengths only; a missing method,
     * other type or API below 29 gives 0, which never wins the max against a valid level.
     */
    private static int getLevelHw(CellSignalStrength signal) {
        if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.Q) {
            return 0;
        }
        try {
            if (signal instanceof CellSignalStrengthNr) {
                Method method = signal.getClass().getDeclaredMethod("getLevelHw");
                method.setAccessible(true);
                return (int) method.invoke(signal);
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    static class MobileSignalListener extends PhoneStateListener {
        private final Context context;

        public MobileSignalListener(Context ctx) {
            // The application context is kept, not the caller's context, so the listener does not
            // hold on to an Activity for the life of the registration.
            context = ctx.getApplicationContext();
        }

        @Override
        public void onCellInfoChanged(final List<CellInfo> infoList) {
            super.onCellInfoChanged(infoList);
            if (BuildInfo.SdkVersion.sdkInt < VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }

            // Parsing runs on TaskExecutor; the resulting pair is discarded because
            // getLacCidFromCellInfos already merges it into the cache through setLastLacCid.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (infoList == null) {
                            return;
                        }

                        getLacCidFromCellInfos(infoList, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
                    } catch (Exception e) {
                        Logger.i("MobileSignalListener onCellInfoChanged exception:" + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            handleDisplayInfoChanged(telephonyDisplayInfo);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try {
                Logger.i("MobileSignalListener onServiceStateChanged call");
                // Only in-service updates are applied; other service states keep the previous
                // nrStateService, which then still takes priority in getNrState.
                if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                    nrStateService = getNrState(serviceState);
                }
            } catch (Throwable t) {
            }
        }

        /**
         * Tries the string or common reflection read first and the Huawei method second; -1 from
         * both leaves the service estimate unknown, so display and signal estimates decide.
         */
        private int getNrState(ServiceState serviceState) {
            int nrState = getNrStateCommon(serviceState);
            if (-1 != nrState) {
                return nrState;
            }

            nrState = getNrStateHuawei(serviceState);
            if (-1 != nrState) {
                return nrState;
            }

            return -1;
        }

        private int getNrStateCommon(ServiceState serviceState) {
            int nrState = -1;
            try {
                if (serviceState != null) {
                    nrState = getNrStateFromString(serviceState);
                    // From API 29 on, the string parse result is returned as it is and the hidden
                    // getNrState method is never called; below that, the raw value from the
                    // reflected method becomes the estimate.
                    if (nrState != -1 || BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.Q) {
                        return nrState;
                    }

                    Method method = Class.forName("android.telephony.ServiceState").getMethod("getNrState");
                    method.setAccessible(true);
                    nrState = (int) method.invoke(serviceState);
                    Logger.i("MobileSignalListener getNrStateCommon get:" + nrState);
                }
            } catch (Exception t) {
                Logger.i("MobileSignalListener getNrStateCommon state:" + serviceState);
                Logger.i("MobileSignalListener getNrStateCommon exception:" + t);
            }
            return nrState;
        }

        // 从 ServiceState 的字符串中解析数据网络制式
        private int getNrStateFromString(ServiceState serviceState) {
            if (serviceState == null) {
                return -1;
            }
            String content = serviceState.toString();
            String keyStart = "getRilDataRadioTechnology=";
            int start = content.indexOf(keyStart);
            if (start >= 0) {
                int end = content.indexOf('(', start);
                if (end < 0) {
                    end = content.indexOf(',', start);
                }

                if (end > start) {
                    start += keyStart.length();
                    String value = content.substring(start, end);
                    Logger.i("MobileSignalListener getNrStateFromString onServiceStateChanged getRilDataRadioTechnology:" + value);
                    if (value.equals(String.valueOf(TelephonyManager.NETWORK_TYPE_NR))) {
                        return 3;
                    }
                }
            }

            return -1;
        }

        // 华为手机支持5G
        private int getNrStateHuawei(ServiceState serviceState) {
            int nrState = -1;
            try {
                if (serviceState != null) {
                    // 华为自定义
                    Method method = Class.forName("android.telephony.ServiceState").getMethod("getHwNetworkType");
                    method.setAccessible(true);
                    // A NETWORK_TYPE_NR result is mapped to 3; any other value is returned
                    // unchanged and becomes the service estimate, so isNrConnectedState rejects it
                    // unless it happens to be 2 or 3.
                    nrState = (int) method.invoke(serviceState);
                    if (nrState == TelephonyManager.NETWORK_TYPE_NR) {
                        nrState = 3;
                    } else {
                        Logger.i("MobileSignalListener getNrStateHuawei get:" + nrState);
                    }
                }
            } catch (Exception ignored) {
            }
            return nrState;
        }

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Processing is moved off the listener thread; the aggregate is captured as a final
            // parameter, so each task works on the event it was created for.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int oldLevel = signalLevel;

                        List<CellSignalStrength> cellSignalStrengths = getCellSignalStrengths(signalStrength);
                        updateSignalStrengths(signalStrength, cellSignalStrengths);

                        if (oldLevel != signalLevel) {
                            Logger.d("MobileSignalListener onSignalStrengthsChanged" +
                                    " signalLevel:" + oldLevel + "=>" + signalLevel +
                                    ", signalValue:" + signalDbm + ", sinr:" + sinr + ", rsrp:" + rsrp +
                                    ", rsrq:" + rsrq + ", cqi:" + cqi);
                        }
                    } catch (Throwable t) {
                        Logger.i("MobileSignalListener onSignalStrengthsChanged exception:" + t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A hash of 0 marks an empty item throughout the cache logic; lac and cid stay -1 when unknown
     * or read without location permission.
     */
    public static class LacCidItem {
        public int hash = 0;
        public int lac = -1;
        public int cid = -1;
        public int cellInfoType = -1;
        public String bands = "-1";
        public CellInfo cellInfo = null;

        @Override
        public String toString() {
            return "LacCidItem{" +
                    "hash=" + hash +
                    ", lac=" + lac +
                    ", cid=" + cid +
                    ", cellInfoType=" + cellInfoType +
                    ", bands=" + bands +
                    ", cellInfo=" + cellInfo +
                    '}';
        }
    }

    public static class LacCidPair {
        /**
         * Both slots start as empty items, so code can read mainLacCid.hash and backupLacCid.hash
         * without null checks.
         */
        public MobileSignalUtils.LacCidItem mainLacCid = new MobileSignalUtils.LacCidItem();
        public MobileSignalUtils.LacCidItem backupLacCid = new MobileSignalUtils.LacCidItem();
    }

    /**
     * Returns "available_active" SIM counts. -2_-2 means permission is missing but a SIM is ready,
     * 0_0 means permission is missing and no SIM is ready, and -1 appears when the manager is
     * absent, on API 22 or below, or the count read throws.
     */
    public static String getSimCardSummary(Context context) {
        int activeCount = -1;
        TelephonyManager manager;
        List<SubscriptionInfo> infoList;
        try {
            // 区分是否有权限
            if (!PermissionUtils.hasPhoneStatePermission(context)) {
                if (isSimCardReady(context)) {
                    return -2 + "_" + -2;
                }
                return "0_0";
            }
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null || BuildInfo.SdkVersion.sdkInt <= VERSION_CODES.LOLLIPOP_MR1) {
                return -1 + "_" + -1;
            }
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            activeCount = subscriptionManager.getActiveSubscriptionInfoCount();
            if (activeCount <= 0) {
                return activeCount + "_" + activeCount;
            }
            infoList = subscriptionManager.getActiveSubscriptionInfoList();
        } catch (Exception e) {
            return activeCount + "_" + activeCount;
        }
        int availableCount = activeCount;
        try {
            for (SubscriptionInfo info : infoList) {
                if (BuildInfo.SdkVersion.sdkInt >= VERSION_CODES.O) {
                    // On API 26 and above, each active subscription whose slot is not
                    // SIM_STATE_READY lowers the available count; for example, 2 active with one
                    // slot not ready gives "1_2".
                    if (manager.getSimState(info.getSimSlotIndex()) != TelephonyManager.SIM_STATE_READY) {
                        availableCount--;
                    }
                } else {
                    // Below API 26, the carrier name "No service" (compared case-insensitively)
                    // marks a subscription as unavailable.
                    if ("No service".equalsIgnoreCase(info.getCarrierName().toString())) {
                        availableCount--;
                    }
                }
            }
            // The normal path floors the available count at 0, while the catch path below returns
            // whatever count was reached, without that floor.
            return (availableCount < 0 ? 0 : availableCount) + "_" + activeCount;
        } catch (Exception e) {
            // 遍历出错时返回已统计的数量
            return availableCount + "_" + activeCount;
        }
    }

    public static void fillMobileInfo(Context context, CellNetworkUtils.MobileInfo info, PermissionUtils.RequestType reqType) {
        if (info == null) return;

        // Each getter can trigger listener registration on its own, so on the first call several
        // seed attempts may run and sentinel values may still be copied into info.
        info.signalDbm = getSignalDbm();
        info.signalLevel = getSignalLevel();
        info.sinr = getSinr();
        info.rsrp = getRsrp();
        info.rsrq = getRsrq();
        info.cqi = getCqi();

        MobileSignalUtils.LacCidPair lacCidPair = MobileSignalUtils.getLacCidInfo(context, reqType);
        if (null != lacCidPair) {
            info.cellLacCid = MobileSignalUtils.getPhoneCellInfo(context, lacCidPair, reqType);
            // Bands are joined main then backup; an empty slot contributes "-1", for example
            // "3_-1" for a single LTE cell on band 3.
            info.bandsPair = lacCidPair.mainLacCid.bands + "_" + lacCidPair.backupLacCid.bands;
        }
    }

    public static boolean isNrConnectedState(int nrState) {
        return nrState == 3 || nrState == 2;
    }

    public static boolean isNrNone(int nrState) {
        return nrState == -1;
    }

    /**
     * Bounds a level to 0..4; for example, 5 becomes 4 and the initial -1 becomes 0.
     */
    private static int clampSignalLevel(int level) {
        if (level > 4) {
            return 4;
        }
        return level < 0 ? 0 : level;
    }
}
