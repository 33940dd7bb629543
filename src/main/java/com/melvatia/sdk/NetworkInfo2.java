package com.melvatia.sdk;

import android.content.Context;
import android.net.Network;

import java.util.List;

/**
 * A binding of sockets to an auxiliary network: prepare the network, probe it through the control
 * server, bind and unbind socket fds to it, and release it.
 */
public interface NetworkInfo2 {
    Network getActiveNetwork();

    List<String> getAddresses();

    int getProxyPort();

    int unbindFd(int fd);

    String getOuterIp();

    String getAuxLocalIp(Context context);

    String resolveHost(String host);

    int getSignalLevel(Context context);

    int getBindNetType();

    int getAuxState(Context context);

    String getProxyIp();

    int bindFd(int fd);

    long getPrepareTime();

    String getTypeName();

    boolean hasFlag(int packedTypes);

    boolean isSupported(int mainType);

    void release(Context context);

    int probeNetwork(Context context, boolean overall);

    int prepareNetwork(Context context);

    int startBinding(Context context, boolean useDns, boolean cancelSignal, boolean enableDnsForHosts);

    int getOuterPort();
}
