package com.melvatia.sdk;

import android.content.Context;
import android.net.Network;

import java.util.List;

/**
 * Contract for network, operator and signal queries. The getNetworkType overloads differ only in
 * the boolean flags passed; their effect is left to implementations.
 */
public interface NetworkInfo2 {
    Network getActiveNetwork();

    List<String> getAddresses();

    int getDataState();

    int getLevelFor(int level);

    String getOperatorName();

    String getOperatorName(Context context);

    String getPropertyValue(String property);

    int getSignalLevel(Context context);

    int getSignalQuality();

    int getSignalStrength(Context context);

    String getSubtype();

    int getSubtypeFor(int subtype);

    long getTimestamp();

    String getTypeName();

    boolean hasFlag(int flag);

    boolean isSupported(int subtype);

    void refresh(Context context);

    int getNetworkType(Context context, boolean isRefresh);

    int getNetworkType(Context context);

    int getNetworkType(Context context, boolean isRefresh, boolean isReset, boolean isClear);

    int getNetworkType();
}
