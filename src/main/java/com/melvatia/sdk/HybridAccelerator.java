/*
 * Wraps two Accelerator implementations so callers see only one. The active field, set by the
 * constructor and by startSpeed(), is what every other method reads to forward its call.
 * startSpeed() also copies the primary's measured delay into the chosen accelerator's statistics
 * as a reference delay.
 */
package com.melvatia.sdk;

/**
 * Delegates every call to whichever accelerator is active; startSpeed() decides which one that is,
 * trying the primary first and then the secondary.
 */
public class HybridAccelerator
  implements Accelerator
{
  /**
   * Every delegating method reads this without a null check. With a null primary it stays null
   * until startSpeed() finds a non-null secondary.
   */
  private Accelerator active;
  private Accelerator primary;
  private Accelerator secondary;
  
  public HybridAccelerator(Accelerator primary, Accelerator secondary)
  {
    this.primary = primary;
    this.secondary = secondary;
    // Until startSpeed() runs, all delegated calls go to the primary.
    this.active = primary;
  }
  
  @Override
  public int applyProxy()
  {
    return this.active.applyProxy();
  }
  
  @Override
  public McPointers getMcPointers()
  {
    return this.active.getMcPointers();
  }
  
  @Override
  public String getProxyIp()
  {
    return this.active.getProxyIp();
  }
  
  @Override
  public String getName()
  {
    return this.active.getName();
  }
  
  @Override
  public int startSpeed(String serverIp, String openid, int port)
  {
    Accelerator first = this.primary;
    // This is the default reference delay when there is no primary or the primary has no
    // statistics. Otherwise the primary's measured delay replaces it: a session delay of 80 makes
    // 80 the reference for both sessions.
    int referenceDelay = 1000;
    if (first != null)
    {
      int result = first.startSpeed(serverIp, openid, port);
      // Statistics are read whatever the result, so even a failed primary's delay reaches the
      // secondary's session.
      SpeedStatistics session = this.primary.getStatistics(false);
      if (session != null)
      {
        referenceDelay = session.delay;
        session.referenceDelay = referenceDelay;
      }
      // Only 0 counts as success; any other code falls through to the secondary.
      if (result == 0)
      {
        this.active = this.primary;
        Logger.i("HybridAccelerator prepare A:[" + this.primary.getName() + "], success, error:" + result);
        return 0;
      }
      Logger.e("HybridAccelerator prepare A:[" + this.primary.getName() + "], failed, error:" + result);
    }
    // fall back to the secondary accelerator when the primary is missing or failed
    Accelerator second = this.secondary;
    int result;
    if (second != null)
    {
      result = second.startSpeed(serverIp, openid, port);
      // The secondary becomes active before its result is looked at, so later calls go to it even
      // if its startSpeed() failed. Its code is returned unchanged.
      SpeedStatistics session = (this.active = this.secondary).getStatistics(false);
      if (session != null)
      {
        session.referenceDelay = referenceDelay;
      }
      Logger.i("HybridAccelerator prepare B:[" + this.secondary.getName() + "], error:" + result);
    }
    else
    {
      // When no secondary exists, -1 is returned and active keeps its previous value.
      result = -1;
    }
    return result;
  }
  
  @Override
  public Forwarder createForwarder(String serverIp, int serverPort, int conn, NetworkInfo2 tunnel)
  {
    return this.active.createForwarder(serverIp, serverPort, conn, tunnel);
  }
  
  @Override
  public int getMainProxyPort()
  {
    return this.active.getMainProxyPort();
  }
  
  @Override
  public SpeedStatistics getStatistics(boolean networkChange)
  {
    return this.active.getStatistics(networkChange);
  }
  
  @Override
  public int start()
  {
    return this.active.start();
  }
  
  @Override
  public int end()
  {
    return this.active.end();
  }
}
