package com.melvatia.sdk;

/** What an acceleration run reports: its setup, result code, channels and delays. */
public class SpeedStatistics {
    public final int type;
    public String localIp = "0.0.0.0";
    public String vip = "0.0.0.0";
    public String proxyInfo = "";
    public String serverIp = "";
    public String devKey = "";
    public String unsignedSetId = "";
    public String mcStatistics = "";
    public String flowSavingResult = "";
    public long prepareTime = -1;
    public int errCode;
    public int chooseBindNetType;
    public int thirdBindNetType;
    public int thirdErrCode;
    public int delay = -1;
    public int referenceDelay = -1;

    public SpeedStatistics(int type) {
        this.type = type;
    }

    public SpeedStatistics(int type, String localIp, String vip, String proxyInfo, String serverIp, int errCode, String devKey) {
        this(type);
        this.localIp = localIp;
        this.vip = vip;
        this.proxyInfo = proxyInfo;
        this.serverIp = serverIp;
        this.errCode = errCode;
        this.devKey = devKey;
    }
}
