/*
 * Holds one sample of network measurements: comma-joined delay readings plus radio and Wi-Fi
 * readings labelled j1 to j28, flattened into one underscore-separated record. A sample is made by
 * one of the three constructors and optionally filled from a CellNetworkUtils.MobileInfo through
 * applyInfo. The caller then sets further fields before serialize renders it, and toString gives a
 * labelled form for logs. Numeric readings default to -1, so a reading never set appears as -1 in
 * the output.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.utils.CellNetworkUtils;

/**
 * 跳点信息类，封装网络延迟测量的跳点数据
 */
public class JumpValuesInfo {
    // 跳点类型标识
    public boolean isInPvp;
    public boolean isFromPrecise = false;
    // 跳点基础信息
    public int jumpId = 0;
    /**
     * Holds the delay readings joined by commas; the MobileInfo constructor fills it with the same
     * delay three times.
     */
    public String delays = "-1";  // 多次测量延迟值，逗号分隔
    /**
     * bestDelay and sampleCount appear in neither serialize nor toString, while jumpId, delays and
     * the two flags appear only in toString.
     */
    public int bestDelay = -1;
    public int sampleCount = 0;

    public long timestamp = -1;      // J1: 当前时间戳
    public int netType = -1;         // J2: 当前网络类型
    public int stage = -1;           // J3: 跳点执行阶段
    public int modifiedDirectDelay = -1;  // J4
    public int modifiedForwardDelay = -1; // J5
    public int routerDelay= -1;  // J6: 路由器延迟
    public int dispatchMasterDelay = -1;  // J7: 主控延迟
    public int edgeDelay= -1;     // J8: 边缘节点延迟
    /**
     * Has no initializer because every constructor assigns it: -1 in the one-argument form and the
     * given delay in the others.
     */
    public int reTestDelay;       // J9: 重测延迟
    public int lastDelay= -1;     // J10: 前一次跳点延迟
    public int signalLevel = -1; // J11: 信号强度
    public int neighTerminalNum = -1;// J12: 邻居终端数量
    public int wifiChannelId = -1;   // J13: wifi频道ID
    public int currentApNum = -1;    // J14: 当前ap数量
    public int neighApNum = -1;      // J15: 邻居ap数量
    public int searchApNum = -1;     // J16: 搜索到的ap数量
    public int linkSpeed = -1;       // J17: 当前连接速率
    public int lastNetType = -1;// J18: 上一次网络类型
    /**
     * Longitude and latitude are doubles, so serialize writes them with a decimal part, for
     * example -1.0 rather than -1.
     */
    public double longitude = -1;    // J19: 当前经度
    public double latitude = -1;     // J20: 当前纬度
    public int dbm = -1;             // J21: 当前接收强度
    public int nexthop = -1;         // J22: 下一跳
    public int sinr = -1;     // J23: 信噪比
    /**
     * The default contains underscores, which is also the serialize separator, so a record with
     * this value splits on '_' into 31 pieces rather than 28.
     */
    public String bssOrCellId = "0_0_0_0";       // J24: wifi的bssid或移动网络小区id
    public int rsrp = -1;         // J25: 参考信号接收功率
    public int rsrq = -1;         // J26: 参考信号接收质量
    public int usePing = -1;      // J27: 是否使用ping值录入
    public String pingIp  = "-1"; // J28: ping的目标ip

    public JumpValuesInfo(boolean inPvp) {
        this.reTestDelay = -1;
        this.isInPvp = inPvp;
    }

    /**
     * Stamps the current wall-clock time and copies delay into reTestDelay and all three delay
     * slots, then copies readings from mobileInfo. A null mobileInfo throws NullPointerException
     * inside applyInfo.
     */
    public JumpValuesInfo(boolean inPvp, int delay, CellNetworkUtils.MobileInfo mobileInfo) {
        this.isInPvp = inPvp;
        this.reTestDelay = delay;
        this.timestamp = System.currentTimeMillis();
        this.delays = delay + "," + delay + "," + delay;

        applyInfo(mobileInfo);
    }

    /**
     * 应用移动网络信息到跳点数据
     * 将移动网络信息中的各项指标应用到跳点对象的相应字段
     *
     * @param mobileInfo 移动网络信息对象
     */
    public void applyInfo(CellNetworkUtils.MobileInfo mobileInfo) {
        // Unconditionally overwrites eight fields (netType, bssOrCellId, dbm, sinr, rsrp, rsrq,
        // signalLevel and bestDelay) with mobileInfo's values and leaves every other field
        // unchanged.
        this.netType = mobileInfo.netType; // 设置网络类型
        this.bssOrCellId = mobileInfo.bssOrCellId;
        this.dbm = mobileInfo.dbm;
        this.sinr = mobileInfo.sinr;
        this.rsrp = mobileInfo.rsrp;
        this.rsrq = mobileInfo.rsrq;
        this.signalLevel = mobileInfo.signalLevel;
        this.bestDelay = mobileInfo.bestDelay;
    }

    /**
     * Leaves timestamp at -1 and netType unset, unlike the MobileInfo constructor, so callers must
     * fill these if they matter.
     */
    public JumpValuesInfo(boolean inPvp,int delay,int signalLevel) {
        this.isInPvp = inPvp;
        this.reTestDelay = delay;
        this.signalLevel = signalLevel;
    }


    @Override
    public String toString() {
        return "JumpValuesInfo(" + jumpId +") {" +
                "isInPvp=" + isInPvp +
                ", isFromPrecise=" + isFromPrecise +
                ", delays='" + delays + '\'' +
                ", j1_timestamp=" + timestamp +
                ", j2_curNetType=" + netType +
                ", j3_stage=" + stage +
                ", j4_modifiedDirectDelay=" + modifiedDirectDelay +
                ", j5_modifiedForwardDelay=" + modifiedForwardDelay +
                ", j6_routerDelay=" + routerDelay +
                ", j7_dispatchMasterDelay=" + dispatchMasterDelay +
                ", j8_edgeDelay=" + edgeDelay +
                ", j9_reTestDelay=" + reTestDelay +
                ", j10_lastDelay=" + lastDelay +
                ", j11_signalLevel=" + signalLevel +
                ", j12_c_neighTerminalNum=" + neighTerminalNum +
                ", j13_c_wifiChannelId=" + wifiChannelId +
                ", j14_c_currentApNum=" + currentApNum +
                ", j15_c_neighApNum=" + neighApNum +
                ", j16_c_searchApNum=" + searchApNum +
                ", j17_linkSpeed=" + linkSpeed +
                ", j18_lastNetType=" + lastNetType +
                ", j19_c_longitude=" + longitude +
                ", j20_c_latitude=" + latitude +
                ", j21_dbm=" + dbm +
                ", j22_nexthop=" + nexthop +
                ", j23_c_sinr=" + sinr +
                ", j24_bssOrCellId='" + bssOrCellId + '\'' +
                ", j25_rsrp=" + rsrp +
                ", j26_rsrq=" + rsrq +
                ", j27_useping=" + usePing +
                ", j28_pingip='" + pingIp + '\'' +
                '}';
    }

    /**
         * 跳点指标序列化为字符串
         *
         * @return 序列化后的字符串
         */
        public String serialize() {
            // Writes j1 to j28 in fixed order, separated by '_' with no escaping, so position is
            // the only key to each value. Reordering or inserting appends changes the record
            // format. A sample with default values and timestamp 5 begins "5_-1_-1_" and ends
            // "_0_0_0_0_-1_-1_-1_-1".
            StringBuilder sb = new StringBuilder();
            sb.append(timestamp).append('_')          // j1
                .append(netType).append('_')          // j2
                .append(stage).append('_')            // j3
                .append(modifiedDirectDelay).append('_') // j4
                .append(modifiedForwardDelay).append('_') // j5
                .append(routerDelay).append('_')      // j6
                .append(dispatchMasterDelay).append('_') // j7
                .append(edgeDelay).append('_')        // j8
                .append(reTestDelay).append('_')      // j9
                .append(lastDelay).append('_')        // j10
                .append(signalLevel).append('_')      // j11
                .append(neighTerminalNum).append('_')  // j12
                .append(wifiChannelId).append('_')    // j13
                .append(currentApNum).append('_')     // j14
                .append(neighApNum).append('_')       // j15
                .append(searchApNum).append('_')      // j16
                .append(linkSpeed).append('_')        // j17
                .append(lastNetType).append('_')      // j18
                .append(longitude).append('_')        // j19
                .append(latitude).append('_')         // j20
                .append(dbm).append('_')              // j21
                .append(nexthop).append('_')          // j22
                .append(sinr).append('_')             // j23
                .append(bssOrCellId).append('_')      // j24
                .append(rsrp).append('_')             // j25
                .append(rsrq).append('_')             // j26
                .append(usePing).append('_')          // j27
                .append(pingIp);                      // j28
            return sb.toString();
        }
    }
