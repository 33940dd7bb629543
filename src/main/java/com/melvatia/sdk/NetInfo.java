package com.melvatia.sdk;

import android.content.Context;

import com.tencent.mna.base.utils.CellNetworkUtils;

/** The local network as the config request describes it: its type, local address and VPN address. */
public class NetInfo {
    public int networkType = -1;
    public String localIp = "";
    public String vpnIp = "";

    public static NetInfo obtain(Context context) {
        return CellNetworkUtils.getNetworkState(context).netInfo;
    }
}
