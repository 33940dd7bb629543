package com.melvatia.sdk;

/** Makes the network binding for a bind type: 7 the third Wi-Fi, any other the cellular network. */
public class TunnelFactory {
    public static NetworkInfo2 createNetworkInfo(int bindNetType) {
        if (bindNetType == 7) {
            return new ThirdWifiNetworkBinding();
        }
        return new CellularNetworkBinding(bindNetType);
    }
}
