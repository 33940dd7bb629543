/*
 * Plain data holder with public fields and no logic; each field is zero or null until a caller
 * sets it.
 */
package vng.com.gtsdk.core.model;

/** One latency target: its id, host, period (ms), packet size and count, and whether to ping it. */
public class PingInfo {
    public int mID;
    public String mName;
    public long period;
    public int packetSize;
    public int packet;
    public int ping;
}
