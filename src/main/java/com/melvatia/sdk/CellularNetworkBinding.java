package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.utils.MobileSignalUtils;

/** Binds to the cellular network as the aux channel while the game plays over Wi-Fi. */
class CellularNetworkBinding extends NetworkBinding {
    private final int bindNetType;

    CellularNetworkBinding(int bindNetType) {
        this.bindNetType = bindNetType;
    }

    @Override
    public int getBindNetType() {
        return bindNetType;
    }

    @Override
    public String getTypeName() {
        return "TYPE_CELLULAR";
    }

    @Override
    public boolean isSupported(int mainType) {
        return mainType == CellNetworkUtils.TYPE_WIFI;
    }

    @Override
    public String getAuxLocalIp(Context context) {
        return CellNetworkUtils.getLocalIpInfo(context).cell.ip;
    }

    @Override
    public boolean isAuxSupported(Context context) {
        return MobileSignalUtils.isSimCardReady(context);
    }

    @Override
    public boolean isAuxEnabled(Context context) {
        return MobileSignalUtils.getMobileDataState(context) != MobileSignalUtils.MobileDataState.STATE_OFF;
    }

    @Override
    public boolean isAuxConnected(Context context) {
        return true;
    }

    @Override
    public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return requestNetworkType(NetworkCapabilities.TRANSPORT_CELLULAR, context, callback);
    }

    @Override
    public boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return unregisterNetworkCallback(context, callback);
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
