/*
 * Binds traffic to the phone vendor's third Wi-Fi link. Most checks and the network request are
 * forwarded to the SingletonManager instance's third Wi-Fi calls. Type support comes from
 * CellNetworkUtils.isWifiType, and the local IP comes from CellNetworkUtils network state. Use is
 * gated by GlobalState ping settings, and unregistering reuses the parent's
 * unregisterNetworkCallback.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import com.tencent.mna.base.utils.CellNetworkUtils;

class ThirdWifiNetworkBinding
  extends NetworkBinding
{
  public ThirdWifiNetworkBinding()
  {
    // Each construction sets a new binding record, under this type name, as the vendor interceptor.
    SingletonManager.getInstance().setInterceptor(new BindingRecord(AppContext.getContext(), getTypeName()));
  }
  
  @Override
  public boolean isSupported(int type)
  {
    // Accepts any type that CellNetworkUtils treats as Wi-Fi, independent of the bind type
    // returned below.
    return CellNetworkUtils.isWifiType(type);
  }
  
  @Override
  public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback)
  {
    return SingletonManager.getInstance().requestThirdWifiNetwork(context, callback);
  }
  
  @Override
  public boolean checkAuxNetwork(Context context, Network network)
  {
    return SingletonManager.getInstance().isAuxNetworkBound(context, network);
  }
  
  @Override
  public int getBindNetType()
  {
    // The same code is checked through isPingEnabled(7) in isUserAllowed().
    return 7;
  }
  
  @Override
  public String getAuxLocalIp(Context context)
  {
    // The logged IP and the returned IP come from the same state snapshot.
    CellNetworkUtils.NetworkState state = CellNetworkUtils.getNetworkState(context);
    Logger.i("ThirdWifiNetworkBinding getAuxLocalIp: " + state.thirdWifi.localIp);
    return state.thirdWifi.localIp;
  }
  
  @Override
  public boolean isUserAllowed(Context context)
  {
    // All three must hold: a maxPingTimes of at least zero, and ping enabled for both codes 3 and
    // 7. A negative maxPingTimes refuses use before either flag is checked.
    return (GlobalState.maxPingTimes >= 0) && (GlobalState.isPingEnabled(3)) && (GlobalState.isPingEnabled(7));
  }
  
  @Override
  public String getTypeName()
  {
    // The constructor passes this name to the BindingRecord, so changing it also renames the
    // interceptor's record.
    return "TYPE_THIRD_WIFI";
  }
  
  /**
   * Support, enable and connection checks are all answered by the phone vendor's third Wi-Fi calls.
   */
  @Override
  public boolean isAuxEnabled(Context context)
  {
    return SingletonManager.getInstance().isThirdWifiEnabled(context);
  }
  
  @Override
  public boolean isAuxConnected(Context context)
  {
    return SingletonManager.getInstance().isThirdWifiConnected(context);
  }
  
  @Override
  public boolean isAuxSupported(Context context)
  {
    return SingletonManager.getInstance().isThirdWifiSupported(context);
  }

  @Override
  public boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback)
  {
    return unregisterNetworkCallback(context, callback);
  }
}
