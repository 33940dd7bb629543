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
    // Each construction registers a new binding record with NetManager under this type name.
    NetManager.getInstance().addBinding(new BindingRecord(BindingContext.current(), getTypeName()));
  }
  
  @Override
  public boolean isSupportedType(int type)
  {
    // Any Wi-Fi network type is accepted for this binding.
    return CellNetworkUtils.isWifiType(type);
  }
  
  @Override
  public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback)
  {
    return NetManager.getInstance().requestThirdWifi(context, callback);
  }
  
  @Override
  public boolean bindNetwork(Context context, Network network)
  {
    return NetManager.getInstance().bindThirdWifi(context, network);
  }
  
  @Override
  public int getType()
  {
    // The same code is checked through isPingEnabled(7) in isAvailable().
    return 7;
  }
  
  @Override
  public String getAuxLocalIp(Context context)
  {
    CellNetworkUtils.NetworkState state = CellNetworkUtils.getNetworkState(context);
    Logger.info("ThirdWifiNetworkBinding getAuxLocalIp: " + state.thirdWifi.localIp);
    return state.thirdWifi.localIp;
  }
  
  @Override
  public boolean isAvailable(Context context)
  {
    // Available only when maxPingTimes is not negative and ping flags 3 and 7 are both enabled.
    return (GlobalState.maxPingTimes >= 0) && (GlobalState.isPingEnabled(3)) && (GlobalState.isPingEnabled(7));
  }
  
  @Override
  public String getTypeName()
  {
    return "TYPE_THIRD_WIFI";
  }
  
  /**
   * Opening, closing and open-state checks are all handled by NetManager.
   */
  @Override
  public boolean openNetwork(Context context)
  {
    return NetManager.getInstance().openThirdWifi(context);
  }
  
  @Override
  public boolean closeNetwork(Context context)
  {
    return NetManager.getInstance().closeThirdWifi(context);
  }
  
  @Override
  public boolean isNetworkOpen(Context context)
  {
    return NetManager.getInstance().isThirdWifiOpen(context);
  }
}
