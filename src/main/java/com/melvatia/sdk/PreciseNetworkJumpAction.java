/*
 * Turns a precise network query into a jump decision record. check() picks the delay to report and
 * asks the probe context for a precise query. convertPreciseRet() then copies fields of the JSON
 * reply into a JumpValuesInfo. On a non-zero query code or a parsing error, the measurement fields
 * keep their defaults.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.report.NormalReporter;
import com.tencent.mna.base.utils.CellNetworkUtils;
import org.json.JSONObject;

public class PreciseNetworkJumpAction
  extends JumpAction
{
  /**
   * A record is returned even when the query failed, so callers get an object carrying the pvp
   * flag, jumpId and isFromPrecise.
   */
  private JumpValuesInfo convertPreciseRet(KartinApi.QueryResult queryResult, ProbeContext.ProbeTarget target, int lastDelay)
  {
    JumpValuesInfo result = new JumpValuesInfo(target.isInPvp());
    result.isFromPrecise = true;
    result.jumpId = this.jumpId;
    try
    {
      if (queryResult.code == 0)
      {
        JSONObject json = new JSONObject(queryResult.message);
        result.applyInfo(CellNetworkUtils.MobileInfo.parse(json.optString("connInfo", "")));
        result.timestamp = json.optLong("diagtime");
        result.netType = json.optInt("net");
        result.stage = target.getFlag();
        // The single triggerDelay value fills both the direct and the forward delay fields.
        result.modifiedDirectDelay = json.optInt("triggerDelay");
        result.modifiedForwardDelay = json.optInt("triggerDelay");
        result.routerDelay = json.optInt("in");
        // This field is fixed at -1 here rather than read from the reply.
        result.dispatchMasterDelay = -1;
        result.edgeDelay = json.optInt("out_1");
        result.reTestDelay = parseDetail(json);
        result.lastDelay = lastDelay;
        result.signalLevel = json.optInt("signal");
        result.lastNetType = json.optInt("lastNet");
        result.nexthop = json.optInt("in_last");
        result.usePing = 1;
        result.pingIp = json.optString("out_1_ip", "");
      }
    }
    catch (Exception e)
    {
      Logger.w("PreciseNetworkJumpAction:::convertPreciseKartinRet error:" + e);
    }
    return result;
  }
  
  private int parseDetail(JSONObject json)
  {
    int value = 0;
    try
    {
      // Takes the text before the first underscore: "35_120" gives 35. A missing key yields "", so
      // parseInt throws and 0 is returned, as it is for any non-numeric prefix.
      value = Integer.parseInt(json.optString("detail").split("_")[0]);
    }
    catch (Exception e) {}
    return value;
  }
  
  @Override
  public JumpValuesInfo check(ProbeContext probeContext, NormalReporter reporter, ProbeContext.ProbeTarget target, int directDelay, int forwardDelay, int routerDelay, int lastDelay, int edgeDelay)
  {
    Logger.d("PreciseNetworkJumpAction:::check call, isInPvp:" + target.isInPvp());
    long now = System.currentTimeMillis();
    // Milliseconds since GlobalState.cacheTime, narrowed to int.
    int elapsed = (int)(now - GlobalState.cacheTime);
    // The forward delay wins only when positive: forward 0 and direct 45 sends "45".
    int delay = forwardDelay > 0 ? forwardDelay : directDelay;
    return convertPreciseRet(probeContext.queryPrecise(KartinApi.TYPE_AUTO, now, elapsed, String.valueOf(delay), now), target, lastDelay);
  }
}
