/*
 * Runs rate-limited network-lag diagnostics and reports each run as one record. query checks the
 * count, interval and reporting limits, then collects network, signal, interface and router state.
 * It asks MnaJniWrapper for a delay breakdown from the diagnose-speed server, measures per-hop,
 * server and DNS delays, and either reports the record at once or queues it until doReport.
 * initLinkIp refreshes the clock offsets that query passes to the native call; until it runs they
 * stay 0. It also fills the hop-IP and trace caches, keyed by network identity, that later queries
 * reuse, and initLinkIpByOther copies those caches from another instance.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.jni.entity.CloudRet;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.utils.DeviceUtils;
import com.tencent.mna.base.utils.NicUtils;
import com.tencent.mna.base.utils.PermissionUtils;
import com.tencent.mna.base.utils.PingUtil;
import com.tencent.mna.base.utils.ProviderRegistry;
import com.tencent.mna.base.utils.WifiUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class KartinApi {

    /**
     * Number of accepted queries. One counter serves every callFrom type, but each type compares
     * it with its own limit.
     */
    private int queryCount = 0;

    /**
     * curTime of the last accepted query, in the same millisecond unit as query's curTime. -1
     * means no query yet, so the interval check passes.
     */
    private long lastDiagTime = -1L;

    /**
     * Network type at the previous query, or at construction. Each query reports it as lastNet and
     * then replaces it.
     */
    private int lastNet = -1;

    /**
     * Hop IP per buildLinkKey key. A changed network, local IP, gateway, Wi-Fi MAC or cell id
     * gives a new key, so stale hops are not reused across networks.
     */
    private Map<String, String> linkIpCache;

    /**
     * Trace results keyed with position 200. They are filled by traceLinkIps or
     * addKeyEndpointDelaysByTrace when the trace cache switch is on.
     */
    private Map<String, PingUtil.TraceResult> traceCache;

    /**
     * Builders held back by collectOrReport until doReport flushes them.
     */
    private List<ReportBuilder> pendingReports;

    private String devId = "";

    /**
     * Hash of devId. The native calls receive it cast to int, which keeps only its low 32 bits.
     */
    private long devKey = 0L;

    private String mnaVer = "";

    private String gameVer = "";

    /**
     * Interface state captured at construction. Each query reports how the current interfaces
     * differ from it.
     */
    private NicUtils.NicSnapshot baselineNics;

    /**
     * True only while doReport flushes. During that time non-background queries are rejected with
     * code -3.
     */
    private volatile boolean reporting = false;

    /**
     * Stays empty until the first accepted query sets it to curTime minus pvpDuration. After that
     * it is never recomputed.
     */
    private String bornTime = "";

    /**
     * Its marker is passed to HuaweiRouterHelper.collectLogs and reported. The marker is -5 until
     * setHuaweiRouterInfo supplies another instance.
     */
    private HuaweiRouterHelper.RouterInfo huaweiRouterInfo = null;

    /**
     * First and second offsets parsed from clockOffsetRaw by updateClockOffsets. Both are passed
     * to getDelayDetail in query.
     */
    private int clockOffset1 = 0;

    private int clockOffset2 = 0;

    /**
     * Last raw clock-sync reply, reported as offset. It is replaced on every update attempt,
     * including failed ones.
     */
    private String clockOffsetRaw = "";

    /**
     * callFrom values. TYPE_BACKGROUND has its own max-num limit, skips the interval and reporting
     * checks, and is always reported immediately.
     */
    public static int TYPE_MANUAL = 1;

    public static int TYPE_AUTO = 2;

    public static int TYPE_BACKGROUND = 3;

    /**
     * Result of query. Code 0 carries the report content. Codes -1, -2 and -3 carry errorJson for
     * the max-num, interval and reporting rejections.
     */
    public static class QueryResult {

        public int code;

        public String message;

        /**
         * Builds a JSON object with call_from and errmsg. It returns an empty string if building
         * the JSON throws.
         */
        public static String errorJson(int callFrom, String errMsg) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("call_from", callFrom);
                jo.put("errmsg", errMsg);
                return jo.toString();
            } catch (Exception e) {
                return "";
            }
        }

        public QueryResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public KartinApi(String devId, String mnaVer, String gameVer) {
        this.devId = devId;
        this.mnaVer = mnaVer;
        this.gameVer = gameVer;
        this.devKey = DeviceUtils.hashDeviceId(devId);
        this.linkIpCache = new ConcurrentHashMap<>();
        this.traceCache = new ConcurrentHashMap<>();
        this.pendingReports = new Vector<>();
        this.baselineNics = NicUtils.snapshot();
        this.reporting = false;
        this.huaweiRouterInfo = new HuaweiRouterHelper.RouterInfo();
        this.huaweiRouterInfo.marker = -5;
        this.clockOffset1 = 0;
        this.clockOffset2 = 0;
        // Captured now so that the first query has a previous network type to report as lastNet.
        this.lastNet = CellNetworkUtils.getNetworkType(AppContext.getContext());
    }

    /**
     * A limit of zero or less disables initLinkIp, doReport and updateClockOffsets. It also makes
     * every query fail with -1, because queryCount 0 is already at or above the limit.
     */
    private int getMaxNum(int callFrom) {
        return callFrom == TYPE_BACKGROUND ? ResConfig.getBackgroundKartinMaxNum() : ResConfig.getKartinMaxNum();
    }

    private boolean isExceedMaxNum(int callFrom) {
        return queryCount >= getMaxNum(callFrom);
    }

    /**
     * Example: with a 30-second minimum, lastDiagTime 100000 and curTime 125000, the difference
     * 25000 is below 30000, so the query is rejected. Background queries never hit this limit.
     */
    private boolean isWithinInterval(int callFrom, long curTime) {
        if (callFrom == TYPE_BACKGROUND) {
            return false;
        }
        return lastDiagTime != -1L && curTime - lastDiagTime < ResConfig.getKartinMinIntervalSeconds() * 1000;
    }

    private boolean isReporting(int callFrom) {
        if (callFrom == TYPE_BACKGROUND) {
            return false;
        }
        return reporting;
    }

    /**
     * Joins the network identity and a hop position with semicolons. Positions 1, 99, 100 and 199
     * key hop IPs, 200 keys trace results, and 201 is the key handed to ResConfig. Null parts
     * appear as the text "null".
     */
    private String buildLinkKey(String appId, int networkType, String localIp, String wifiRouterIp,
                                String wifiMac, String cellId, int ipTargetPosition) {
        return String.format("%s;%s;%s;%s;%s;%s;%s",
                appId, networkType, localIp, wifiRouterIp, wifiMac, cellId, ipTargetPosition);
    }

    /**
     * Negative delays are skipped, but the last one seen is remembered. Example: [10, -1, 20]
     * gives 30 / 2 = 15, and [-2, -3] gives -3. [0, 0] gives -1, because a zero sum counts as no
     * valid delay and no negative was seen.
     */
    private static int averageDelay(List<Integer> delays) {
        int invalidDelay = -1;
        if (delays == null || delays.size() == 0) {
            return invalidDelay;
        }
        int sum = 0, count = 0;
        for (Integer delay : delays) {
            if (delay < 0) {
                invalidDelay = delay;
            } else {
                ++count;
                sum += delay;
            }
        }
        if (sum > 0 && count > 0) {
            Logger.d("PreciseKartinQuery:::getTraceInfos countAvgDelay sum:" + sum + ", count:" + count);
            return sum / count;
        }
        Logger.d("PreciseKartinQuery:::getTraceInfos countAvgDelay invalidDelay:" + invalidDelay);
        return invalidDelay;
    }

    /**
     * Trace mode. On a cache miss it runs a full trace toward the server and stores it when
     * caching is on. On a hit it re-pings only the hops already known. The in, in_last, out_1 and
     * out_2 fields come from the averaged hop delays.
     */
    private void addKeyEndpointDelaysByTrace(ReportBuilder builder, int networkType,
                                             String localIp, String wifiRouterIp,
                                             String wifiMac, String cellId, int pingCount) {
        String appId = GlobalState.getServerIp();
        // Same key as traceLinkIps, so a trace stored by initLinkIp is reused here instead of
        // tracing again.
        String key = this.buildLinkKey(appId, networkType, localIp, wifiRouterIp, wifiMac, cellId, 200);
        PingUtil.TraceResult traceResult = null;
        if (ResConfig.getTraceUseCache() != 0) {
            traceResult = traceCache.get(key);
        }
        long start = System.currentTimeMillis();
        if (traceResult == null) {
            traceResult = PingUtil.getTraceResult(PingUtil.resolveIp(GlobalState.getServerIp(), ResConfig.getTraceTargetMode()),
                    PingUtil.TraceTarget.OUTER_WLAN_LAST, ResConfig.getTracePingCount(), ResConfig.getTraceMaxHops());
            if (ResConfig.getTraceUseCache() != 0) {
                traceCache.put(key, traceResult);
            }
            long elapse = System.currentTimeMillis() - start;
            Logger.d("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from trace, key:" + key + ", trace:" + traceResult.serialize() + ", elapse:" + elapse);
        } else {
            traceResult = PingUtil.pingTraceHops(traceResult, ResConfig.getTracePingCount());
            long elapse = System.currentTimeMillis() - start;
            Logger.d("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from cache, key:" + key + ", trace:" + traceResult.serialize() + ", elapse:" + elapse);
        }
        String ipInner = traceResult.hops.innerFirst.traceIp;
        int inner = averageDelay(traceResult.hops.innerFirst.delays);
        builder.put("in_ip", ipInner);
        builder.put("in", String.valueOf(inner));

        String ipInnerLast = traceResult.hops.innerLast.traceIp;
        int innerLast = averageDelay(traceResult.hops.innerLast.delays);
        builder.put("in_last_ip", ipInnerLast);
        builder.put("in_last", String.valueOf(innerLast));

        String ipOutLink = traceResult.hops.outerFirst.traceIp;
        int outLink = averageDelay(traceResult.hops.outerFirst.delays);
        builder.put("out_1_ip", ipOutLink);
        builder.put("out_1", String.valueOf(outLink));

        String ipOutLast = traceResult.hops.outerSecondLast.traceIp;
        int outLast = averageDelay(traceResult.hops.outerSecondLast.delays);
        builder.put("out_2_ip", ipOutLast);
        builder.put("out_2", String.valueOf(outLast));

        String ipServer = traceResult.hops.outerLast.traceIp;
        String addr2 = GlobalState.getServerIp() + ":" + GlobalState.getServerPort();
        builder.put("server_ip", addr2);
        // The last traced hop's delays count as the server delay only when that hop is the server
        // itself. Otherwise the server is pinged separately.
        if (!ipServer.isEmpty() && ipServer.equals(GlobalState.getServerIp())) {
            int server = averageDelay(traceResult.hops.outerLast.delays);
            builder.put("server", String.valueOf(server));
        } else {
            int server = PingUtil.ping(GlobalState.getServerIp(), ResConfig.getTracePingCount());
            builder.put("server", String.valueOf(server));
        }
        builder.put("trace", String.valueOf(traceResult.serialize()));
    }

    /**
     * Ping mode. Each of the four hop IPs comes from getLinkIp, which uses the cache or resolves
     * the hop once, and is pinged pingCount times. In this mode query has already written the
     * server fields.
     */
    private void addKeyEndpointDelays(ReportBuilder builder, int networkType,
                                      String localIp, String wifiRouterIp, String wifiMac, String cellId, int pingCount) {
        String ipInner = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 1);
        int inner = PingUtil.ping(ipInner, pingCount);
        builder.put("in_ip", ipInner);
        builder.put("in", String.valueOf(inner));

        String ipInnerLast = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 99);
        int innerLast = PingUtil.ping(ipInnerLast, pingCount);
        builder.put("in_last_ip", ipInnerLast);
        builder.put("in_last", String.valueOf(innerLast));

        String ipOutLink = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 100);
        int outLink = PingUtil.ping(ipOutLink, pingCount);
        builder.put("out_1_ip", ipOutLink);
        builder.put("out_1", String.valueOf(outLink));

        String ipOutLast = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 199);
        int outLast = PingUtil.ping(ipOutLast, pingCount);
        builder.put("out_2_ip", ipOutLast);
        builder.put("out_2", String.valueOf(outLast));
    }

    /**
     * The tracePingCount switch chooses trace or ping mode. query reads the same switch to decide
     * whether to ping the server itself, so with an unchanged setting the server fields are
     * written exactly once.
     */
    private void addLinkDelays(ReportBuilder builder, int networkType,
                                      String localIp, String wifiRouterIp, String wifiMac, String cellId, int pingCount) {
        if (ResConfig.getTracePingCount() > 0) {
            this.addKeyEndpointDelaysByTrace(builder,networkType,localIp, wifiRouterIp, wifiMac, cellId, pingCount);
        } else {
            this.addKeyEndpointDelays(builder,networkType,localIp, wifiRouterIp, wifiMac, cellId, pingCount);
        }
    }

    /**
     * Ping-mode warm-up. It resolves the four hop IPs through getLinkIp so later queries hit the
     * cache. A valid inputIp is stored directly as the first outer hop (position 100) instead of
     * being resolved.
     */
    private void logLinkIps(long start, int networkType, String localIp, String wifiRouterIp, String wifiMac, String cellId, String inputIp) {
        String inIp = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 1);
        String inLastIp = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 99);
        String outIp = inputIp;
        if (!HostUtils.isValidIp(outIp)) {
            outIp = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 100);
        } else {
            String key = buildLinkKey(GlobalState.getServerIp(), networkType, localIp, wifiRouterIp, wifiMac, cellId, 100);
            linkIpCache.put(key, inputIp);
        }
        String outLastIp = this.getLinkIp(networkType, localIp, wifiRouterIp, wifiMac, cellId, 199);
        long end = System.currentTimeMillis();
        long elapse = end - start;
        Logger.e("PreciseKartinQuery:::initLinkIp inIp:" + inIp + ", inLastIp:" + inLastIp +
                ", outFirstIp:" + outIp + ", outLast2Ip:" + outLastIp +", diagnoseSpeed:" + ResConfig.getDiagnoseSpeedIp() +
                ":" + ResConfig.getDiagnoseSpeedPort() + ", offsets:" + clockOffsetRaw + ", elapse:" + elapse);
    }

    /**
     * Trace-mode warm-up, done only when the trace cache is on. It traces hops with a ping count
     * of 0, so no delays are measured, and stores the result under the key that
     * addKeyEndpointDelaysByTrace reads. inputIp is not used here.
     */
    private void traceLinkIps(long start, int networkType, String localIp, String wifiRouterIp, String wifiMac, String cellId, String inputIp) {
        if (ResConfig.getTraceUseCache() != 0) {
            String key = buildLinkKey(GlobalState.getServerIp(), networkType, localIp, wifiRouterIp, wifiMac, cellId, 200);
            PingUtil.TraceResult traceResult = PingUtil.getTraceResult(PingUtil.resolveIp(GlobalState.getServerIp(), ResConfig.getTraceTargetMode()),
                    PingUtil.TraceTarget.OUTER_WLAN_LAST, 0, ResConfig.getTraceMaxHops());
            long end = System.currentTimeMillis();
            long elapse = end - start;
            traceCache.put(key, traceResult);
            Logger.e("PreciseKartinQuery:::initLinkIp from trace, key:" + key + ", ignoreDelays, trace:" + traceResult.serialize() + ", elapse:" + elapse);
        } else {
            Logger.e("PreciseKartinQuery:::initLinkIp skip, for trace use cache close");
        }
    }

    private void dispatchLinkIpLog(long start, int networkType, String localIp, String wifiRouterIp, String wifiMac, String cellId, String inputIp) {
        if (ResConfig.getTracePingCount() > 0) {
            this.traceLinkIps(start,networkType, localIp, wifiRouterIp, wifiMac, cellId, inputIp);
        } else {
            this.logLinkIps(start,networkType, localIp, wifiRouterIp, wifiMac, cellId, inputIp);
        }
    }

    /**
     * Reads the current network identity, refreshes the clock offsets through a native call, and
     * then warms the caches for that identity. Queries made on a different network build different
     * keys and resolve their hops themselves.
     */
    public void initLinkIp(String inputIp, int callFrom) {
        if (this.getMaxNum(callFrom) <= 0) {
            Logger.e("PreciseKartinQuery:::[" + queryCount + "] initLinkIp failed, callFrom:" + callFrom + " for switch close:" + this.getMaxNum(callFrom));
            return;
        }
        long start = System.currentTimeMillis();
        this.updateClockOffsets(callFrom);

        Context context = AppContext.getContext();
        int networkType = CellNetworkUtils.getNetworkType(context);
        String localIp =  CellNetworkUtils.getLocalIpInfo(context).getLocalIp(networkType);
        String wifiMac = WifiUtil.getWifiMac(context);
        String wifiRouterIp = CellNetworkUtils.getGatewayIp(context,networkType);
        String cellId = ProviderRegistry.getCellId(context);

        this.dispatchLinkIpLog(start,networkType, localIp, wifiRouterIp, wifiMac, cellId, inputIp);
    }

    /**
     * Copies cache entries from other only for keys missing here, so entries already present keep
     * their own values. Clock offsets are not copied or refreshed.
     */
    public void initLinkIpByOther(KartinApi other, int callFrom) {
        if (this.getMaxNum(callFrom) <= 0) {
            Logger.e("PreciseKartinQuery:::[" + queryCount + "] initLinkIpByOther failed, callFrom:" + callFrom + " for switch close:" + this.getMaxNum(callFrom));
            return;
        }
        for (Map.Entry<String, String> entry : other.linkIpCache.entrySet()) {
            if (linkIpCache.containsKey(entry.getKey())) {
                continue;
            }
            linkIpCache.put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, PingUtil.TraceResult> entry : other.traceCache.entrySet()) {
            if (traceCache.containsKey(entry.getKey())) {
                continue;
            }
            traceCache.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The reply is expected to look like errorcode_offset1_offset2. For example, "0_12_-5" sets
     * the offsets to 12 and -5. A nonzero error code, fewer than three parts or any parse
     * exception leaves the previous offsets in place.
     */
    private void updateClockOffsets(int callFrom) {
        try {
            if (this.getMaxNum(callFrom) <= 0) {
                Logger.e("PreciseKartinQuery:::update offsets failed for kartin max num switch close");
                return;
            }
            String domain = HostUtils.resolveHost(ResConfig.getDiagnoseSpeedIp());
            clockOffsetRaw = MnaJniWrapper.getClockSyncOffset(domain, ResConfig.getDiagnoseSpeedPort(), (int)devKey, ResConfig.getClockSyncConfig(), "");
            String[] array = clockOffsetRaw.split("_");
            int errorCode = Integer.parseInt(array[0]);
            if (errorCode == 0 && array.length > 2) {
                clockOffset1 = Integer.parseInt(array[1]);
                clockOffset2 = Integer.parseInt(array[2]);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in order: max count (-1), minimum interval (-2), flush in progress (-3). A
     * passing query blocks on native and ping measurements before it returns code 0 with the
     * builder content.
     */
    public QueryResult query(int callFrom, long curServTime, long pvpDuration, String triggerDelay, long curTime) {
        if (this.isExceedMaxNum(callFrom)) {
            Logger.e("PreciseKartinQuery:::[" + queryCount + "] query failed, exceed max num:" +
                    this.getMaxNum(callFrom) + ", callFrom:" + callFrom +
                    ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-1, QueryResult.errorJson(callFrom, "query num " + queryCount + " greater than " + this.getMaxNum(callFrom)));
        }
        if (this.isWithinInterval(callFrom, curTime)) {
            Logger.e("PreciseKartinQuery:::query failed, curTime:" + curTime + ", lastDiagTime:" + lastDiagTime +
                    ", within min seconds:" + ResConfig.getKartinMinIntervalSeconds()  + ", callFrom:" + callFrom +
                    ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-2, QueryResult.errorJson(callFrom, "query interval less than " + ResConfig.getKartinMinIntervalSeconds() + " second"));
        }
        if (this.isReporting(callFrom)) {
            Logger.e("PreciseKartinQuery:::query failed, curTime:" + curTime + ", for isReporting, callFrom:" + callFrom +
                    ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-3, QueryResult.errorJson(callFrom, "query executing, then return"));
        }

        // Reported as hwr_logs when the router log switch is off and collectLogs is not called.
        final int BSSID_ERRORNO = -777001;
        int iRet = BSSID_ERRORNO;
        if (ResConfig.getHuaweiRouterLogSwitch() != 0) {
            iRet = HuaweiRouterHelper.collectLogs(AppContext.getContext(), this.huaweiRouterInfo.marker, "gather_logs");
        }
        if(ResConfig.isTriggerDelayRecordEnabled()){
            TriggerDelayRecorder.record(String.valueOf(triggerDelay));
        }

        // Both are updated before any measurement, so a query that later throws still counts
        // toward the count and interval limits.
        lastDiagTime = curTime;
        queryCount += 1;
        Logger.i("PreciseKartinQuery:::[" + queryCount + "] query call, curTime:" + curTime +
                ", callFrom:" + callFrom +
                ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);

        ReportBuilder builder = ReporterFactory.createReporter(ReportType.PRECISE_KARTIN);
        builder.setRealtime(true);

        if (TextUtils.isEmpty(bornTime)) {
            bornTime = String.valueOf(curTime - pvpDuration);
        }

        long start = System.currentTimeMillis();
        Context context = AppContext.getContext();
        CellNetworkUtils.LocalIpInfo cellLocalInfo =  CellNetworkUtils.getLocalIpInfo(context);
        CellNetworkUtils.MobileInfo cellInfo = CellNetworkUtils.getMobileInfo(context);

        builder.put("ctl_errorno", String.valueOf(ResConfig.ctlErrorNo));

        builder.put("net", String.valueOf(cellInfo.networkType));
        // The previous type is reported before lastNet is overwritten with the current one.
        builder.put("lastNet", String.valueOf(this.lastNet));
        this.lastNet = cellInfo.networkType;
        if (cellInfo.isWifi()) {
            builder.put("signal", String.valueOf(cellInfo.wifiSignal));
            builder.put("signalValue", String.valueOf(cellInfo.wifiSignalValue));
        } else {
            builder.put("signal", String.valueOf(cellInfo.cellSignal));
            builder.put("signalValue", String.valueOf(cellInfo.cellSignalValue));
        }

        builder.put("ctlWifiInfo", String.valueOf(ResConfig.getCtlWifiInfo()));

        int networkType = cellInfo.networkType;
        String localIp = cellLocalInfo.getLocalIp(networkType);

        builder.put("mainLocalIp", localIp);
        builder.put("wmac", cellInfo.wifiMac);
        builder.put("pcell", cellInfo.cellId);
        builder.put("connInfo", cellInfo.toString());
        builder.put("wifiScanSignal", WifiUtil.getScanSignal(context));

        builder.put("nic", NicUtils.format(NicUtils.compare(baselineNics, NicUtils.snapshot())));
        builder.put("lbs", PermissionUtils.hasLocationPermission(context) ? "1" : "0");

        builder.put("hwr_logs", String.valueOf(iRet));
        builder.put("first_hwr_marker", String.valueOf(this.huaweiRouterInfo.marker));
        builder.put("first_hwr_info", String.valueOf(this.huaweiRouterInfo.getInfo()));

        String wifiMac = cellInfo.wifiMac;
        String cellId = cellInfo.cellId;

        int pingCount = ResConfig.getPingCount();
        // In trace mode the server delay comes from addKeyEndpointDelaysByTrace instead.
        if (ResConfig.getTracePingCount() <= 0) {
            int rtt = PingUtil.ping(GlobalState.getServerIp(), pingCount);
            String addr = GlobalState.getServerIp() + ":" + GlobalState.getServerPort();
            builder.put("server_ip", addr);
            builder.put("server", String.valueOf(rtt));
        }

        ResConfig.setLinkKey(this.buildLinkKey("", networkType, localIp, "",
                wifiMac, cellId, 201));

        // Uses whatever offsets the last updateClockOffsets left, or 0 if it never succeeded. A
        // null return is reported as errno 0 with empty detail.
        CloudRet cloudRet = MnaJniWrapper.getDelayDetail(
                HostUtils.resolveHost(ResConfig.getDiagnoseSpeedIp()), ResConfig.getDiagnoseSpeedPort(), (int)devKey, ResConfig.getDelayDetailMode(),
                ResConfig.getDelayDetailTimeout(), clockOffset1, clockOffset2, this.buildExtraJson(pvpDuration, curTime));
        int detailErrCode = 0;
        String detailData = "";
        if (cloudRet != null) {
            detailErrCode = cloudRet.errno;
            detailData = cloudRet.json;
        }
        builder.put("detailErrCode", String.valueOf(detailErrCode));
        builder.put("detail", detailData);
        builder.put("offset", this.clockOffsetRaw);
        // Measured from the caller's curTime rather than from start. The later ping log subtracts
        // this value to isolate the time spent pinging hops and DNS.
        long diag_elapse = System.currentTimeMillis() - curTime;
        Logger.i("PreciseKartinQuery:::[" + queryCount + "], callFrom:" + callFrom +
                ", getDelayDetail elapse:" + diag_elapse);

        builder.put("curnum", String.valueOf(queryCount));
        builder.put("diagtime", String.valueOf(curTime));
        builder.put("curServTime", String.valueOf(curServTime));
        builder.put("pvpDurationTime", String.valueOf(pvpDuration));
        builder.put("triggerDelay", String.valueOf(triggerDelay));

        String diagnoseSpeedDomain = ResConfig.getDiagnoseSpeedDomain() + ":" + ResConfig.getDiagnoseSpeedPort();
        String diagnoseSpeed = ResConfig.getDiagnoseSpeedIp() + ":" + ResConfig.getDiagnoseSpeedPort();
        builder.put("diagnoseSpeedDomain", String.valueOf(diagnoseSpeedDomain));
        builder.put("diagnoseSpeed", String.valueOf(diagnoseSpeed));

        String linkIpExt = ResConfig.getExternalClientIp();
        builder.put("ex_client_ip", linkIpExt);

        String wifiRouterIp = CellNetworkUtils.getGatewayIp(context,networkType);
        builder.put("router_ip", wifiRouterIp);

        this.addLinkDelays(builder,networkType,localIp,wifiRouterIp,wifiMac,cellId,pingCount);

        String dns_ip = CellNetworkUtils.getDnsServerIp(context);
        int dns_delay = PingUtil.ping(dns_ip, pingCount);
        builder.put("dns_server_ip", dns_ip);
        builder.put("dns_server_delay", String.valueOf(dns_delay));
        builder.put("vpn_ip", String.valueOf(cellLocalInfo.vpn.ip));

        long ping_elapse = System.currentTimeMillis() - curTime;
        Logger.i("PreciseKartinQuery:::[" + queryCount + "], pcell:" + cellId + ", callFrom:" + callFrom +
                ", ping elapse:" + (ping_elapse - diag_elapse));

        // Network type read again after the measurements. Comparing it with net shows whether the
        // network changed during the query.
        builder.put("end_net", String.valueOf(CellNetworkUtils.getNetworkType(context)));

        builder.put("call_from", String.valueOf(callFrom));

        long elapse = System.currentTimeMillis() - start;
        builder.put("elapse", String.valueOf(elapse));

        // Base fields are added only in reportOne. A queued builder therefore does not have them
        // yet when getContent is read below.
        this.collectOrReport(callFrom, builder);
        if (detailErrCode != 0) {
            EventReporter.reportError(114, detailData);
        }
        return new QueryResult(0, builder.getContent());
    }

    /**
     * A null builder is ignored. Otherwise the builder is reported now or kept for doReport.
     */
    private void collectOrReport(int callFrom, ReportBuilder builder) {
        if (builder == null) {
            return;
        }
        // background queries and the immediate-report switch bypass the pending queue
        if (callFrom == TYPE_BACKGROUND 
            || ResConfig.getKartinReportImmediately() != 0) {
            this.reportOne(builder);
            return;
        }
        this.pendingReports.add(builder);
    }

    /**
     * maxnum is queryCount at the moment of reporting. For queued builders that is the count at
     * flush time, not the count of their own query.
     */
    private void addBaseFields(ReportBuilder builder) {
        if (builder == null) {
            return;
        }
        builder.put("maxnum", String.valueOf(queryCount))
                .put("pvpid", GlobalState.accountId)
                .put("devid", devId)
                .put("devkey", String.valueOf(devKey))
                .put("mnaver", mnaVer)
                .put("gamever", gameVer)
                .put("openid", GlobalState.openId)
                .put("origtime", String.valueOf(GlobalState.cacheTime))
                .put("borntime", String.valueOf(bornTime))
                .put("hardware_os", DeviceUtils.getHardwareOs());
    }

    /**
     * Exceptions while filling the JSON are ignored, so a partly filled object can be returned.
     */
    private String buildExtraJson(long pvpDuration, long diagTime) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("appid", GlobalState.buildTag);
            jo.put("mnaver", this.mnaVer);
            jo.put("fileid", GlobalState.openId);
            jo.put("pvpid", GlobalState.accountId);
            jo.put("curnum", String.valueOf(queryCount));
            jo.put("pvptime", String.valueOf(pvpDuration));
            jo.put("diagtime", String.valueOf(diagTime));
            jo.put("bundleid", DeviceUtils.getPackageName(AppContext.getContext()));
            jo.put("sha1finger", DeviceUtils.getSignatureSha1(AppContext.getContext()));
            jo.put("ostype", "aos");
        } catch (Exception e) {
        }
        return jo.toString();
    }

    private void reportOne(ReportBuilder builder) {
        this.addBaseFields(builder);
        builder.report();
    }

    /**
     * A null argument is ignored and the current info is kept.
     */
    public void setHuaweiRouterInfo(HuaweiRouterHelper.RouterInfo huaweiRouterInfo) {
        Logger.d("PreciseKartinQuery:::setHuaweiRouterInfo:" + huaweiRouterInfo);
        if (huaweiRouterInfo == null) {
            return;
        }
        this.huaweiRouterInfo = huaweiRouterInfo;
    }

    /**
     * Sends every queued builder with base fields and then empties the queue. The reporting flag
     * is set before the lock is taken.
     */
    public void doReport(int callFrom) {
        if (this.getMaxNum(callFrom) <= 0) {
            Logger.e("PreciseKartinQuery:::[" + queryCount + "] doReport failed, for switch close:" + this.getMaxNum(callFrom));
            return;
        }
        this.reporting = true;
        Logger.e("PreciseKartinQuery:::doReport num:" + pendingReports.size());
        // A query that queues its builder meanwhile waits for the flush, and its builder stays for
        // the next one.
        synchronized (pendingReports) {
            for (ReportBuilder report : pendingReports) {
                this.reportOne(report);
            }
            pendingReports.clear();
        }
        this.reporting = false;
    }

    /**
     * Returns the cached IP for this network identity and position when one exists. Otherwise it
     * resolves the IP once by position and caches it for later calls.
     */
    private String getLinkIp(int networkType, String localIp, String wifiRouterIp,
                             String wifiMac, String cellId, int ipTargetPosition) {
        String appId = GlobalState.getServerIp();
        String key = buildLinkKey(appId, networkType, localIp, wifiRouterIp, wifiMac, cellId, ipTargetPosition);
        String ip = linkIpCache.get(key);
        if (ip != null) {
            Logger.i("PreciseKartinQuery:::getLinkIp from cache key:[" + key + "], ip:" + ip);
            return ip;
        }

        // 1: first inner hop, 99: last inner hop, 100: first outer hop, otherwise: last outer hop
        if (1 == ipTargetPosition) {
            // For network type 4 with an IPv4 local address, the local IP itself is taken as the
            // first inner hop without any lookup.
            if (networkType == 4 && HostUtils.isIpv4(localIp)) {
                ip = localIp;
            } else {
                ip = PingUtil.getInnerLanFirstIp(GlobalState.getServerIp(), ResConfig.getTraceTargetMode());
            }
        } else if (99 == ipTargetPosition) {
            ip = PingUtil.getInnerLanLastIp(GlobalState.getServerIp(), ResConfig.getTraceTargetMode());
        } else if (100 == ipTargetPosition) {
            ip = PingUtil.getOuterWlanFirstIp(GlobalState.getServerIp(),ResConfig.getTraceTargetMode());
        } else {
            ip = PingUtil.getOuterWlanLastIp(GlobalState.getServerIp(),ResConfig.getTraceTargetMode());
        }
        linkIpCache.put(key, ip);
        Logger.d("PreciseKartinQuery:::getLinkIp key:[" + key + "], ip:[" + ip + "], traceTarget:" + PingUtil.resolveIp(GlobalState.getServerIp(),ResConfig.getTraceTargetMode()));
        return ip;
    }
}
