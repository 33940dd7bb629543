/*
 * Runs a ping on a background task, delivers the outcome to a registered observer and
 * MnaJniWrapper through the callback path, and sends PING reports up to a cap. ping resolves the
 * target, where the placeholder "M_GATEWAY_IP" becomes an address derived from the local IP, and
 * records the start time and network type. It then either skips the probe on a cellular network
 * when asked to, or runs PingUtil.pingWithTimeout. A network change during the probe turns the
 * result into code -102. The static pingCount caps reports at ResConfig.getPingReportMax().
 */
package com.melvatia.sdk;

import com.tencent.mna.PingObserver;
import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.utils.DeviceUtils;
import com.tencent.mna.base.utils.NetworkChangeReceiver;
import com.tencent.mna.base.utils.PingUtil;

/**
 * Ping结果上报模块
 * 通过ReporterFactory创建Reporter上报Ping数据，使用buildPingDetail方法构建ping_detail格式
 */
public class PingReport {
    /**
     * Counts reports sent since the class was loaded. Nothing in this class resets it, so once it
     * reaches the maximum no further ping reports are sent for the life of the process.
     */
    private static int pingCount = 0;

    /**
     * 上报Ping结果数据
     * 统计并上报Ping操作的各项数据指标，包括ping详细信息、结果、调用方式等
     *
     * @param tag 标记，用于标识Ping操作的上下文或目的
     * @param ip Ping的目标IP地址
     * @param interval Ping包之间的间隔时间
     * @param pkgTimeout ping包超时时间
     * @param resultCode Ping操作的结果代码
     * @param pingDetail Ping操作的详细结果字符串
     * @param callFrom Ping操作的调用来源
     * @param ping_time Ping开始的时间戳
     * @param first_net Ping开始时的网络类型
     */
    private static void reportPingResult(String tag, String ip,
        int interval, int pkgTimeout, int resultCode,
        String pingDetail,int callFrom,long ping_time,int first_net) {
        // The maximum is read on every call, so a lower value takes effect at once. pingCount
        // rises before the report is built, so a report that fails later still uses a slot.
        int report = ResConfig.getPingReportMax();
        // 达到上报ping协议上报量后不再上报
        if (pingCount >= report) {
            Logger.d("getPingResult ino_ping_p count:" + pingCount + " exceed control max " + report);
            return;
        }
        pingCount += 1;
        ReportBuilder reporter = ReporterFactory.createReporter(ReportType.PING);
        String devid = AppContextHolder.getDeviceId(AppContext.getContext(), ResConfig.getDevIdConfig());
        // Values go through String.valueOf, so a null ip, tag or openId is reported as the text
        // "null" rather than failing.
        reporter.put("devid", devid)
        .put("devkey", String.valueOf(AppContextHolder.getDeviceKey(devid)))
        .put("ex_client_ip", String.valueOf(ResConfig.getExternalClientIp()))
        .put("first_net", String.valueOf(first_net))
        .put("end_net", String.valueOf(CellNetworkUtils.getNetworkType(AppContext.getContext())))
        .put("mnaver", SdkConfig.getSdkVersion())
        .put("gamever", String.valueOf(AppContextHolder.getGameVersion(AppContext.getContext())))
        .put("openid", String.valueOf(GlobalState.openId))
        .put("ping_report", String.valueOf(report))
        .put("ip", String.valueOf(ip))
        .put("ping_time", String.valueOf(ping_time))
        .put("tag", String.valueOf(tag))
        .put("interval", String.valueOf(interval))
        .put("pkg_timeout", String.valueOf(pkgTimeout))
        .put("count_total",String.valueOf(pingCount))
        .put("init_time",String.valueOf(AppContext.getInitTime()))
        .put("call_from",String.valueOf(callFrom))
        .put("thread_name", Thread.currentThread().getName())
        .put("ping_detail", buildPingDetail(ip, resultCode, pingDetail))
        .put("hardware_os",DeviceUtils.getHardwareOs())
        .report();
    }
    /**
     * Passes the placeholder "M_GATEWAY_IP", which ping replaces with an address computed from the
     * local IP and the gateway configuration.
     */
    public static void pingGateway(final String tag, final int interval, final int count, final int pkTimeout, final boolean checkCellNetwork,final int callFrom) {
        ping("M_GATEWAY_IP", tag, interval, count, pkTimeout, checkCellNetwork, callFrom);
    }

    public static void ping(final String pingIp, final String tag, final int interval, final int count, final int pkTimeout, final boolean checkCellNetwork,final int callFrom) {
        TaskExecutor.executePingTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String realIp = pingIp;
                    if ("M_GATEWAY_IP".equals(pingIp)) {
                        // Only this exact placeholder is substituted; any other pingIp is pinged
                        // as given.
                        realIp = PingUtil.getInnerLanLastIp(GlobalState.getLocalIp(), ResConfig.getGatewayConfig());
                    }
                    PingUtil.PingResult pingRet = null;
                    final String pingDetail;
                    final int resultCode;
                    // Start time and network type are captured before the probe, so that a
                    // different end network or a change notification after this moment can be
                    // detected below.
                    long ping_time = System.currentTimeMillis();
                    int first_net = CellNetworkUtils.getNetworkType(AppContext.getContext());

                    // With checkCellNetwork set and a cellular starting network, no ping is sent.
                    // Code -7 with an empty detail is still delivered and reported.
                    if(checkCellNetwork && CellNetworkUtils.isCellNetwork(first_net)){
                        pingDetail = "";
                        resultCode = -7;
                    }else{
                        pingRet = PingUtil.pingWithTimeout(realIp, count, interval, pkTimeout);
                        int end_net = CellNetworkUtils.getNetworkType(AppContext.getContext());

                        pingDetail = pingRet.joinResults();
                        // A different network type at the end, or a change notification
                        // timestamped after the start, makes the code -102 while the probe's
                        // detail string is kept.
                        if(end_net != first_net || NetworkChangeReceiver.getLastChangeTime() > ping_time){
                            resultCode = -102;
                        }
                        else{
                            resultCode = Math.min(pingRet.avgDelay, 0);
                        }
                    }

                    // Copied into a final local so the callback sees the resolved address rather
                    // than the placeholder.
                    final String ip = realIp;
                    TaskExecutor.postCallback(new Runnable() {
                        @Override
                        public void run() {
                            // Delivery is skipped if the SDK is not initialized when the callback
                            // runs, but the report below is sent either way.
                            if(AppContext.isInitialized()) {
                                String msg = "OnPingNotify:" + tag + "%%" + resultCode + "%%" + ip + "%%" + pingDetail;
                                Logger.d(msg);
                                if(pingDetail != null) {
                                    PingObserver observer = AppContext.getPingObserver();
                                    if(observer != null) {
                                        observer.OnPingNotify(tag, resultCode, ip, pingDetail);
                                    }
                                    MnaJniWrapper.sendToUnity(msg);
                                }
                            }
                        }
                    });

                    // 上报Ping日志
                    reportPingResult(tag, realIp, interval, pkTimeout, resultCode, pingDetail,callFrom,ping_time,first_net);
                } catch (Exception e) {
                    Logger.e("getPingResult exception:" + e);
                }
            }
        });
    }

    /**
     * 构建ping_detail字符串
     * 格式：ip#resultCode#pingDetail
     *
     * @param ip ping的IP地址
     * @param resultCode ping结果码
     * @param pingDetail ping详细字符串
     * @return 构建好的ping_detail字符串
     */
    private static String buildPingDetail(String ip, int resultCode, String pingDetail) {
        try {
            return ip + "#" + resultCode + "#" + pingDetail;
        } catch (Exception e) {
            return "";
        }
    }

}
