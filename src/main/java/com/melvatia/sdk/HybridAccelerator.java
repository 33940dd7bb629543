package com.melvatia.sdk;

/**
 * Delegates every call to whichever accelerator is active; prepare() decides which one that is,
 * trying the primary first and then the secondary.
 */
public class HybridAccelerator
  implements Accelerator
{
  private Accelerator active;
  private Accelerator primary;
  private Accelerator secondary;
  
  public HybridAccelerator(Accelerator primary, Accelerator secondary)
  {
    this.primary = primary;
    this.secondary = secondary;
    // Until prepare() runs, all delegated calls go to the primary.
    this.active = primary;
  }
  
  @Override
  public int getStatus()
  {
    return this.active.getStatus();
  }
  
  @Override
  public RouteInfo getRouteInfo()
  {
    return this.active.getRouteInfo();
  }
  
  @Override
  public String getDescription()
  {
    return this.active.getDescription();
  }
  
  @Override
  public String getName()
  {
    return this.active.getName();
  }
  
  @Override
  public int prepare(String target, String address, int port)
  {
    Accelerator first = this.primary;
    // Default reference delay, kept when the primary is missing or reports no session.
    int referenceDelay = 1000;
    if (first != null)
    {
      int result = first.prepare(target, address, port);
      // The primary's measured delay becomes the reference that is later copied into the
      // secondary's session.
      SpeedStatistics session = this.primary.getSession(false);
      if (session != null)
      {
        referenceDelay = session.delay;
        session.referenceDelay = referenceDelay;
      }
      if (result == 0)
      {
        this.active = this.primary;
        Logger.info("HybridAccelerator prepare A:[" + this.primary.getName() + "], success, error:" + result);
        return 0;
      }
      Logger.error("HybridAccelerator prepare A:[" + this.primary.getName() + "], failed, error:" + result);
    }
    // fall back to the secondary accelerator when the primary is missing or failed
    Accelerator second = this.secondary;
    int result;
    if (second != null)
    {
      result = second.prepare(target, address, port);
      // The secondary becomes active even if its prepare fails, so later calls reach it whatever
      // result is returned.
      SpeedStatistics session = (this.active = this.secondary).getSession(false);
      if (session != null)
      {
        session.referenceDelay = referenceDelay;
      }
      Logger.info("HybridAccelerator prepare B:[" + this.secondary.getName() + "], error:" + result);
    }
    else
    {
      // Neither accelerator could be prepared; the active one stays unchanged.
      result = -1;
    }
    return result;
  }
  
  @Override
  public AccelTask createTask(String name, int first, int second, TaskOptions options)
  {
    return this.active.createTask(name, first, second, options);
  }
  
  @Override
  public int getType()
  {
    return this.active.getType();
  }
  
  @Override
  public SpeedStatistics getSession(boolean create)
  {
    return this.active.getSession(create);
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
