/*
 * Starts, tracks and ends QoS sessions with a remote service for target IPs, and keeps the active
 * ones in a local JSON file. startQosApp checks the request, config and network, may ping the
 * host, then posts to enq/startQos and stores the returned IP-to-id pairs through addQosInfo. It
 * may also start a PingMonitor. The stop paths (stopQosApp, cancelQosAll, clearQosByIp,
 * clearHistoryQos) post ids to enq/stopQos. ipQoSInfoMap is the shared state; saveQosRecord
 * rewrites it to disk after each change so clearHistoryQos can cancel what the file still lists.
 * Results reach callers through signalPipeCallback and ReportBase, not return values.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosService {
    /**
     * Empty until refreshSecurityToken finds a "result" key in the token response; a failed
     * refresh leaves the previous value in place.
     */
    private String securityToken;
    /**
     * Set together with nonce only on a successful token refresh, so both stay null until the
     * first one succeeds.
     */
    private String mdatetime;
    /**
     * A fresh UUID with hyphens removed and letters upper-cased, giving 32 hex characters,
     * regenerated on each successful refresh.
     */
    private String nonce;
    /**
     * Maps the host passed to startQosApp to the uuid the server returned for it; cancelQosAll and
     * clearHistoryQos replace the whole map with a new one.
     */
    private HashMap<String, String> qosEventIdMap;
    /**
     * The tag from the latest startQosApp response; a single value for the whole service,
     * overwritten by every start and reset to empty by the cancel paths.
     */
    private String qosEventTag;
    /**
     * Keyed by IP; each value holds correlationId, qosType and endTimeStamp in epoch seconds, and
     * saveQosRecord mirrors the whole map to disk after each change.
     */
    private HashMap<String, JSONObject> ipQoSInfoMap;
    /** Guarded by itself: the start task's monitor threads and cancelQosAll share it. */
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap;
    /** Raised by every cancelQosAll, so a monitor thread of an earlier start starts nothing. */
    private volatile int pingMonitorGeneration;

    /**
     * Returns null for a host that no start has recorded.
     */
    public String getQosEventId(String targetHost) {
        return qosEventIdMap.get(targetHost);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    public void setQosEventId(String targetHost,String eventId) {
        qosEventIdMap.put(targetHost,eventId);
    }

    public void setQosEventTag(String eventTag) {
        qosEventTag = eventTag;
    }

    /**
     * Leaves nonce and mdatetime null; only refreshSecurityToken sets them.
     */
    public QosService() {
        securityToken = "";
        qosEventIdMap = new HashMap<>();
        qosEventTag = "";
        ipQoSInfoMap = new HashMap<>();
        ipPingMonitorInfoMap = new HashMap<>();

    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * Returns the single instance held by the nested holder class, which the JVM initialises once,
     * on the first call, so no explicit lock is needed here.
     */
    public static QosService getInstance() {
        return QosServiceInstance.QOS_SERVICE;
    }

    private static class QosServiceInstance {
        private static final QosService QOS_SERVICE = new QosService();
    }

    /**
     * endTimeStamp is stored in seconds and multiplied by 1000 to compare with the millisecond
     * clock: an end of 2000 becomes 2,000,000 ms, and the IP counts as active only while the clock
     * is strictly below that. An unknown IP or an entry whose endTimeStamp can't be read gives
     * false, the latter after logging.
     */
    public boolean isQosByIp(String ip) {
        boolean ret = false;
        // 检测内存里的qos信息
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                JSONObject qosJSONObject = ipQoSInfoMap.get(ip);
                long tmpTimeStamp = qosJSONObject.getLong("endTimeStamp")*1000;
                long tmpCurrentTimeStamp = System.currentTimeMillis();
                if(tmpCurrentTimeStamp < tmpTimeStamp){
                    ret = true;
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
            }
        }
        return ret;
    }
    /**
     * True as soon as any entry is unexpired, using the same seconds-to-milliseconds test as
     * isQosByIp; an empty map gives false. The loop also stops at the first entry that throws, so
     * entries later in HashMap order are then not checked.
     */
    public boolean isQosByDevice() {
        boolean ret = false;
        // 检测内存里的qos信息
        for(String ip : ipQoSInfoMap.keySet()){
            try {
                JSONObject qosJSONObject = ipQoSInfoMap.get(ip);
                long tmpTimeStamp = qosJSONObject.getLong("endTimeStamp")*1000;
                long tmpCurrentTimeStamp = System.currentTimeMillis();
                if(tmpCurrentTimeStamp < tmpTimeStamp){
                    ret = true;
                    break;
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
                break;
            }
        }
        return ret;
    }
    // get securityToken
    public boolean refreshSecurityToken() {
        // report var
        HashMap<String, String> netData = new HashMap<String, String>();
        netData.put("function", "qos189gettoken");
        netData.put("method", "GET");
        long startTime = System.currentTimeMillis();
        String url = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setConnectTimeout(3000);
        httpUtil.setReadTimeout(3000);
        String response = httpUtil.get(url);
        // report
        netData.put("costTime", String.valueOf(System.currentTimeMillis() - startTime));
        if (response == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "response is null");
            // report
            netData.put("respMsg", "");
            netData.put("respCode", "");
            ReportBase.report("qosApiMonitor", netData);
            return false;
        } else {
            LogUtil.i(ConfigConsts.LOG_TAG, "response received");
            // report
            netData.put("respCode", "200");
            netData.put("respMsg", response);
            ReportBase.report("qosApiMonitor", netData);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("result")) {
                this.securityToken = jsonObject.getString("result");
                // Nonce and timestamp change only when a token is stored, so all three always come
                // from the same refresh.
                nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
        }
        return false;
    }
    // 通过enq的correlationId查询qos状态
    private boolean queryQosByCorrelationId(String correlationId,String qosType) {
        ArrayList<String> correlationIds = new ArrayList<>();
        correlationIds.add(correlationId);
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setConnectTimeout(10000);
        httpUtil.setReadTimeout(10000);
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String i : correlationIds) {
                jsonArray.put(i);
            }
            requestBody.put("instanceId", jsonArray);
            requestBody.put("qosType", qosType);
            String response = httpUtil.post(url, requestBody.toString());
            if (response == null) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("code") == 0) {
                // 操作成功
                if (jsonObject.getJSONObject("data").getString(correlationId).equals("success")) {
                    return true;
                }
            }
        } catch (Exception e) {
            String errMsg = String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIds.toString(), e.toString());
            LogUtil.e(ConfigConsts.LOG_TAG,errMsg);
        }
        return false;
    }
    // 拆除所有用户qos存储
    public void cancelQosAll() {
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        // Raised first, before any network call. A monitor thread that takes the lock after this
        // sees a changed generation and exits. One that got the lock earlier has already put its
        // monitor in the map, where the locked loop below stops it. Either way no monitor outlives
        // the cancel.
        pingMonitorGeneration++;
        // With nothing tracked the file is still rewritten, so an older record on disk is replaced
        // by an empty list.
        if (ipQoSInfoMap.size() <= 0&& ipPingMonitorInfoMap.size() <= 0) {
            saveQosRecord();
            return;
        }
        JSONObject cancelQoSResult = new JSONObject();
        // Collects one result per IP for the log: the server's code as a string, "-2" when the
        // request fails, or "-3" when the stored JSON lacks correlationId or qosType.
        for (Map.Entry<String, JSONObject> ipQoSInfoEntry : ipQoSInfoMap.entrySet()) {
            JSONObject qosInfoJson = ipQoSInfoEntry.getValue();
            try {
                // Each entry is cancelled with its own request; a failure for one IP doesn't stop
                // the loop.
                String cancelQoSRet = cancelQosByCorrelationId(qosInfoJson.getString("correlationId"),qosInfoJson.getString("qosType"));
                cancelQoSResult.put(ipQoSInfoEntry.getKey(), cancelQoSRet);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    cancelQoSResult.put(ipQoSInfoEntry.getKey(), "-3");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
                }
            }
        }
        // 拆除所有ping监测，重置状态
        synchronized (ipPingMonitorInfoMap) {
            for(String ip : ipPingMonitorInfoMap.keySet()){
                if(ipPingMonitorInfoMap.get(ip) != null){
                    ipPingMonitorInfoMap.get(ip).stopMonitor();
                }
            }
            LogUtil.i(ConfigConsts.LOG_TAG, "cancelQoSResult:" + cancelQoSResult.toString());
            ipQoSInfoMap.clear();
            ipPingMonitorInfoMap.clear();
        }
        // Runs after the clear, so the saved record list is empty.
        saveQosRecord();
    }
    // 通过enq的correlationId取消qos
    private String cancelQosByCorrelationId(String correlationId,String qosType) {
        ArrayList<String> correlationIds = new ArrayList<>();
        correlationIds.add(correlationId);
        return cancelQosByCorrelationId(correlationIds,qosType);
    }
    // 通过enq的correlationId列表取消qos
    private String cancelQosByCorrelationId(ArrayList<String> correlationIds,String qosType) {
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setConnectTimeout(10000);
        httpUtil.setReadTimeout(10000);
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String i : correlationIds) {
                jsonArray.put(i);
            }
            requestBody.put("instanceId", jsonArray);
            requestBody.put("qosType", qosType);

            String response = httpUtil.post(url, requestBody.toString());

            if (response == null) {
                return "-2";
            }
            JSONObject jsonObject = new JSONObject(response);
            return String.valueOf(jsonObject.getInt("code"));
        } catch (Exception e) {
            String errMsg = String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIds.toString(), e.toString());
            LogUtil.e(ConfigConsts.LOG_TAG,errMsg);
        }
        return "-2";
    }

    public String getNonce() {
        return nonce;
    }

    public String getMdatetime() {
        return mdatetime;
    }
    // 将内存中的qos记录写入磁盘
    private void saveQosRecord(){
        String localFilePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),ConfigConsts.QOSLOCALFILE);
        // Creation is attempted, then checked, and tried once more if the file still isn't there.
        FileUtil.createFile(localFilePath);
        if (!FileUtil.checkFileExists(localFilePath)) {
            FileUtil.createFile(localFilePath);
        }
        try {
            LogUtil.i(ConfigConsts.LOG_TAG,"try to init qos record by file");
            JSONObject tmpRecordJson = new JSONObject();
            JSONObject qos = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (String targetHost : ipQoSInfoMap.keySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ip", targetHost);
                jsonObject.put("correlationId", ipQoSInfoMap.get(targetHost).getString("correlationId"));
                jsonObject.put("qosType", ipQoSInfoMap.get(targetHost).getString("qosType"));
                jsonObject.put("endTimeStamp",ipQoSInfoMap.get(targetHost).getString("endTimeStamp"));
                jsonArray.put(jsonObject);
            }
            // An empty map still produces the full structure with an empty record array.
            qos.put("record", jsonArray);
            tmpRecordJson.put("qos", qos);
            FileUtil.saveFile(localFilePath,tmpRecordJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
        }
    }
    // 清除磁盘保存的qos记录，终止qos
    public void clearHistoryQos() {
        String localFilePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),ConfigConsts.QOSLOCALFILE);
        if (!FileUtil.checkFileExists(localFilePath)) {
            return;
        }
        try {
            LogUtil.i(ConfigConsts.LOG_TAG, "try to init qos record by file");
            String localTaskContent = FileUtil.getStringFromFile(localFilePath);
            JSONObject localRecordJson = new JSONObject(localTaskContent);
            // The file must have the shape written by saveQosRecord, {"qos":{"record":[...]}}.
            // The "{}" left by an earlier call has no qos key, so this throws and only the finally
            // block runs.
            JSONArray jsonArray = localRecordJson.getJSONObject("qos").getJSONArray("record");
            // Record end times are epoch seconds, so the clock is divided by 1000 to match.
            long currentUnix = System.currentTimeMillis() / 1000;
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Read outside the inner try: a record whose endTimeStamp can't be read as a long
                // throws to the outer catch and ends the loop, so later records are not cancelled.
                long endUnix = jsonArray.getJSONObject(i).getLong("endTimeStamp");
                try {
                    String correlationId = jsonArray.getJSONObject(i).getString("correlationId");
                    String qosType = jsonArray.getJSONObject(i).getString("qosType");
                    // Only sessions still running and with both ids present are cancelled. With
                    // currentUnix 1000, a record ending at 1200 is cancelled, while one ending at
                    // 1000 or 900 is skipped.
                    if (endUnix > currentUnix && !correlationId.equals("")&& !qosType.equals("")) {
                        // The cancel result code ("0", "-2" and so on) is only logged; a failed
                        // cancel is not kept for a retry, since the file is reset in finally.
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[qos delete]%s %s %s", "ip:" + jsonArray.getJSONObject(i).getString("ip"),correlationId, cancelQosByCorrelationId(correlationId,qosType)));
                    }
                } catch (Exception e) {
                    // A bad field in one record is logged and the loop moves on to the next
                    // record.
                    LogUtil.e(ConfigConsts.LOG_TAG, "ip:" + jsonArray.getJSONObject(i).getString("ip") + ",error:" + e.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
        } finally {
            // Runs on every path past the existence check, parse failures included, so an
            // unreadable file is replaced and not read again.
            try {
                FileUtil.saveFile(localFilePath, "{}");
                qosEventIdMap = new HashMap<>();
                qosEventTag = "";
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG,e.toString());
            }
        }
    }
    // 停止应用qos
    public int stopQosApp(LocalTaskParam localTaskParam) {
        if (localTaskParam.param.get("ip") != null&& localTaskParam.param.get("ip").length() >= 4) {
            if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
                // qos云控未开启状态
                LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qos云控未开启");
                return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            } else {
                // qos云控开启状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the notification is built, so qosState below reads the
                        // cleared map.
                        QosService.getInstance().cancelQosAll();
                        // notify
                        try {
                            if(TransceiverManager.getInstance().signalPipeCallback != null){
                                JSONObject qosJsonRet = new JSONObject();
                                JSONObject qosJsonData = new JSONObject();
                                qosJsonData.put("qosState",QosService.getInstance().isQosByDevice());
                                // After a stop the notification reports zero start time and
                                // duration and an empty tag and uuid.
                                qosJsonData.put("qosStartUnixTimestamp",0);
                                qosJsonData.put("qosDuration",0);
                                qosJsonData.put("qosTag","");
                                qosJsonData.put("qosUuid","");
                                qosJsonRet.put("code","0");
                                qosJsonRet.put("msg","ok");
                                qosJsonRet.put("param",LocalTaskParam.generateJsonStr(localTaskParam));
                                qosJsonRet.put("data",qosJsonData);
                                qosJsonRet.put("cmd",localTaskParam.cmd);
                                JSONObject localTaskResp = new JSONObject();
                                localTaskResp.put("localTaskApi",qosJsonRet);
                                TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(localTaskResp.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.i(ConfigConsts.LOG_TAG, e.toString());
                        }
                    }
                }).start();
                // SUCCESS here means the worker thread was started; the cancel results arrive
                // later.
                return ErrorCode.SUCCESS.getKey();
            }
        } else {
            LogUtil.e(ConfigConsts.LOG_TAG,"invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
    }

    // 添加qos列表到本地
    public ArrayList<String> addQosInfo(HashMap<String, String> qosRet, int duration) {
        // 入参检查
        if (qosRet == null || qosRet.size() < 1||duration < 1 || duration > 3600){
            LogUtil.e(ConfigConsts.LOG_TAG, "check param failed");
            return null;
        }
        // 添加本地qos内存存储
        ArrayList<String> qosedIpList = new ArrayList<>();
        for (String qosIp : qosRet.keySet()) {
            // The end time is now in seconds plus duration minus a 30-second margin: at now 1000
            // with duration 600 it is 1570. A duration of 10 gives 980, already past, so such an
            // entry reads as inactive at once.
            long endTimeStamp = System.currentTimeMillis() / 1000 + duration - 30;// 留出30秒缓冲
            JSONObject infoJson = new JSONObject();
            try {
                infoJson.put("correlationId", qosRet.get(qosIp));
                // qosType comes from the current config, not from the caller, and it is what the
                // stop and query requests later send.
                infoJson.put("qosType",TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                infoJson.put("endTimeStamp", endTimeStamp);
                ipQoSInfoMap.put(qosIp,infoJson);
                qosedIpList.add(qosIp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Written once after the loop, not per entry.
        saveQosRecord();
        return qosedIpList;
    }
    /**
     * Ends the session tracked for one IP: it asks enq/queryQos whether the session is active and
     * sends the stop only when that returns true. The entry is removed and the file rewritten
     * whatever the query or cancel returned; an unknown IP does nothing.
     */
    public void clearQosByIp(String qosIp) {
        if (ipQoSInfoMap.containsKey(qosIp)) {
            try {
                if (queryQosByCorrelationId(ipQoSInfoMap.get(qosIp).getString("correlationId"),ipQoSInfoMap.get(qosIp).getString("qosType"))) {
                    cancelQosByCorrelationId(ipQoSInfoMap.get(qosIp).getString("correlationId"),ipQoSInfoMap.get(qosIp).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG,String.format("clear ip history error:%s", e.toString()));
            }
            ipQoSInfoMap.remove(qosIp);
            saveQosRecord();
        }
    }
    // 启动应用qos，异步执行
    public int startQosApp(LocalTaskParam localTaskParam) {
        if (localTaskParam.param.get("ip") != null&& localTaskParam.param.get("ip").length() >= 4) {
            String host = localTaskParam.param.get("ip");
            String durationStr = "";
            // A missing "duration" leaves an empty string, which is still sent in the start
            // request.
            if(localTaskParam.param.containsKey("duration")){
                durationStr = localTaskParam.param.get("duration");
            }
            if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
                // qos云控未开启状态
                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qos云控未开启");
                return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }else if(TransceiverManager.getInstance().getControlConfig().getQosConfig() == null){
                // qos config获取失败,无法通过类方法获取参数
                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qos配置获取失败");
                return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }else if(TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")){
                // qos config获取失败,qos产商类型无法类方法获取
                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qosType为空");
                return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            } else {
                // qos云控开启状态
                final String duration = durationStr;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 本地qos配置
                        String localRetCode = ErrorCode.SUCCESS.getKeyStr();
                        String errMsg = "";
                        ArrayList<String> pingRet = new ArrayList<String>();
                        HashMap<String, String> qosRes = new HashMap<String, String>();
                        JSONObject qosJsonData = new JSONObject();
                        JSONObject qosJsonRet = new JSONObject();
                        try {
                            // The default notification payload: the current device state with no
                            // start time, duration, tag or uuid; later steps overwrite these on
                            // success.
                            qosJsonData.put("qosState",QosService.getInstance().isQosByDevice());
                            qosJsonData.put("qosStartUnixTimestamp",0);
                            qosJsonData.put("qosDuration","");
                            qosJsonData.put("qosTag","");
                            qosJsonData.put("qosUuid","");

                            // 检测网络环境
                            // 更新网络信息
                            TransceiverManager.getInstance().refreshNetworkInfo();
                            if (TransceiverManager.getInstance().netaccesstype.equals("4G")
                                    || TransceiverManager.getInstance().netaccesstype.equals("5G")) {
                                // 是4G或5G网络，使用用户配置的qos产商进行qos
                                // 检查qosType配置
                                String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                                // Only these three qosType values go on; any other ends with
                                // ERROR_NETENV_UNSUPPORT.
                                if (qosType.equals("qCloud") || qosType.equals("ctcc4G")|| qosType.equals("cmcc4G")) {
                                    // 支持的qos产商
                                    if (qosType.equals("ctcc4G")) {
                                        // For ctcc4G a token is required; a failure ends the
                                        // thread here, and the return still runs the finally block
                                        // that notifies and reports.
                                        boolean tokenBool = QosService.getInstance().refreshSecurityToken();
                                        if (!tokenBool) {
                                            // 令牌获取失败，中断
                                            errMsg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                            localRetCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                            qosRes.put("eventcode", localRetCode);
                                            LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                                            return;
                                        } else {
                                            // 电信4G网络 获取令牌成功
                                            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能开启，qosType:["+qosType+"], 当前正在使用电信4G网络");
                                        }
                                    } else if (qosType.equals("cmcc4G")) {
                                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能开启，qosType:["+qosType+"]");
                                    } else {
                                        // qCloud只刷新令牌，不检查结果
                                        QosService.getInstance().refreshSecurityToken();
                                    }
                                    // Same query, cancel and remove sequence as clearQosByIp, so a
                                    // host never keeps an old session alongside the new one.
                                    if (ipQoSInfoMap.containsKey(host)) {
                                        try {
                                            if (queryQosByCorrelationId(ipQoSInfoMap.get(host).getString("correlationId"),ipQoSInfoMap.get(host).getString("qosType"))) {
                                                cancelQosByCorrelationId(ipQoSInfoMap.get(host).getString("correlationId"),ipQoSInfoMap.get(host).getString("qosType"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(ConfigConsts.LOG_TAG,String.format("startQosApp clear ip history error:%s", e.toString()));
                                        }
                                        ipQoSInfoMap.remove(host);
                                        saveQosRecord();
                                    }
                                    // The pre-start ping follows local config; its result goes
                                    // into the start request.
                                    boolean qosPingSwitch = TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect();
                                    // 先根据配置发起ping
                                    if (qosPingSwitch) {
                                        // 启用海量ping
                                        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0&& TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {
                                            // 启用海量ping，开始执行
                                            try {
                                                // The ping count is detectDuration divided by
                                                // detectFreq with integer division. For example,
                                                // 10000 and 1000 give 10, while 500 and 1000 give 0
                                                // and skip the ping. Both values were checked
                                                // positive above, so the divisor is never zero.
                                                int count = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()/ TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                                                if (count > 0) {
                                                    // 执行ping,写ping结果
                                                    String pingData = NativeManager.getInstance().ping(host,"123456789012345678".getBytes(),count,TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                                                    // The native result string is kept as it is; on any
                                                    // exception the request goes on without ping data.
                                                    pingRet.add(pingData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.e(ConfigConsts.LOG_TAG,String.format("startQosApp prepare netData error:%s", e.toString()));
                                            }
                                        }
                                    }
                                    // 准备qos请求
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(host);
                                    // Set to "" first so the report always carries the key, even
                                    // when netaccesstype is null.
                                    qosRes.put("netaccesstype","");
                                    if (TransceiverManager.getInstance().netaccesstype != null) {
                                        qosRes.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                                    }
                                    // Stored as list text such as "[host]", for the report only.
                                    qosRes.put("ip",list.toString());
                                    qosRes.put("netData",pingRet.toString());
                                    qosRes.put("dbm","");
                                    qosRes.put("cid","");
                                    ArrayList<String> durationList = new ArrayList<String>();
                                    durationList.add(duration);
                                    // 通知qosServer发起qos请求
                                    QosStrategyReq qosStrategyReq = new QosStrategyReq(list, pingRet, durationList);
                                    HttpUtil httpUtil = new HttpUtil();
                                    httpUtil.setConnectTimeout(10000);
                                    httpUtil.setReadTimeout(10000);
                                    String httpResp = httpUtil.post(String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos"),qosStrategyReq.generatePostParam());
                                    // A null body means the request failed or timed out; the
                                    // thread ends with ERROR_HTTP_RESP_NULL through the finally
                                    // block.
                                    if (httpResp == null) {
                                        // http请求异常
                                        errMsg = "startQosApp enq qos server response is null";
                                        localRetCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                                        qosRes.put("eventcode", localRetCode);
                                        LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp enq qos server response is null");
                                        return;
                                    }
                                    LogUtil.i(ConfigConsts.LOG_TAG,"startQosApp enq qos server response is " + httpResp);
                                    String tag = "";
                                    String qosEventId = "";
                                    ArrayList<String> referIpList = new ArrayList<String>();
                                    HashMap<String, String> qosIpMap = new HashMap<String, String>();
                                    try {
                                        JSONObject respJson = new JSONObject(httpResp);
                                        // These defaults stand when "code" is missing or nonzero
                                        // or "data" is absent: an empty uuid and tag, zero
                                        // durations, no IPs and no monitor.
                                        int refreshDuration = 0;
                                        int qosDuration = 0;
                                        int pingFreq = 0;
                                        boolean qosPingSwitchRemote = false;
                                        if (respJson.has("code")) {
                                            if (respJson.getInt("code") == 0) {
                                                if (respJson.has("data")) {
                                                    // If any of these keys is missing, a JSONException
                                                    // goes to the outer catch below, giving
                                                    // ERROR_HTTP_RESP_INVALID.
                                                    qosEventId = respJson.getJSONObject("data").getString("uuid");
                                                    tag = respJson.getJSONObject("data").getString("tag");
                                                    refreshDuration = respJson.getJSONObject("data").getInt("monitorDuration");
                                                    qosDuration = respJson.getJSONObject("data").getInt("qosDuration");
                                                    pingFreq = respJson.getJSONObject("data").getInt("monitorFreq");
                                                    qosPingSwitchRemote = respJson.getJSONObject("data").getBoolean("isOpenPingMonitor");

                                                    // 参数检查
                                                    if(qosDuration > 3600 || qosDuration < 1){
                                                        qosDuration = 3600;
                                                    }
                                                    if(refreshDuration > 3600 || refreshDuration < 1){
                                                        refreshDuration = 3600;
                                                    }
                                                    if(pingFreq > 2000 || pingFreq < 5){
                                                        pingFreq = 1000;
                                                    }

                                                    // 过滤ip
                                                    JSONArray tmpReferIpArr = respJson.getJSONObject("data").getJSONArray("referIp");
                                                    for (int k = 0; k < tmpReferIpArr.length(); ++k) {
                                                        String ipVal = tmpReferIpArr.getString(k);
                                                        if (NetUtil.isIPv4(ipVal)) {
                                                            referIpList.add(ipVal);
                                                        }
                                                    }
                                                    // Each key is an IP and its value the correlation id
                                                    // that addQosInfo stores and the stop requests send;
                                                    // a value that can't be read as a string is logged
                                                    // and that IP is dropped.
                                                    JSONObject tmpQosIpMapJson = respJson.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                                    Iterator<String> ipIs = tmpQosIpMapJson.keys();
                                                    // 读取ip与实例id的映射
                                                    while (ipIs.hasNext()) {
                                                        String qosIp = ipIs.next();
                                                        try {
                                                            qosIpMap.put(qosIp, tmpQosIpMapJson.getString(qosIp));
                                                        } catch (JSONException e) {
                                                            LogUtil.e(ConfigConsts.LOG_TAG,String.format("startQosApp parse qosIpInstanceMap failed:%s", e.toString()));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // 上报初始化部分item
                                        qosRes.put("qosUuid", qosEventId);
                                        qosRes.put("qosIp", qosIpMap.keySet().toString());
                                        qosRes.put("qosDuration", String.valueOf(qosDuration));
                                        qosRes.put("qosReferIp", referIpList.toString());
                                        qosRes.put("qosTag", tag);
                                        // 更新本地存储的事件id与tag
                                        QosService.getInstance().setQosEventId(host,qosEventId);
                                        QosService.getInstance().setQosEventTag(tag);

                                        // notify
                                        try {
                                            qosJsonData.put("qosTag",tag);
                                            qosJsonData.put("qosUuid",qosEventId);

                                            // When data was present, qosDuration was clamped to
                                            // 1..3600, so addQosInfo accepts it; without data it
                                            // stays 0 and nothing is stored.
                                            if (qosIpMap.size() > 0&& qosDuration > 0) {
                                                // 向本地添加当前qos的服务器
                                                ArrayList<String> qosedIp = QosService.getInstance().addQosInfo(qosIpMap, qosDuration);
                                                if (qosedIp != null) {
                                                    qosRes.put("qosRes", qosedIp.toString());
                                                }
                                                if (qosedIp == null || qosedIp.size() < 1) {
                                                    LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp none ip has been qos");
                                                } else {
                                                    // Recomputed after the add, so the payload reflects
                                                    // the new entries.
                                                    qosJsonData.put("qosState",QosService.getInstance().isQosByDevice());
                                                    qosJsonData.put("qosStartUnixTimestamp",System.currentTimeMillis()/1000);
                                                    qosJsonData.put("qosDuration",qosDuration);
                                                    // This match is only logged.
                                                    if (qosedIp.size() == 1 && qosedIp.get(0).compareToIgnoreCase(host) == 0) {
                                                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosed ip has been monitored");
                                                    }
                                                }
                                            }

                                            // ping内部服务器
                                            if (qosPingSwitchRemote) {
                                                final int finalPingDuration = refreshDuration;
                                                final int finalPingFreq = pingFreq;
                                                // Captured on this thread when the response is
                                                // handled, so the check inside the new thread
                                                // compares against the value at that moment.
                                                final int generation = pingMonitorGeneration;
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            synchronized (ipPingMonitorInfoMap) {
                                                                // A cancel since this start was answered
                                                                // leaves its monitor unstarted.
                                                                if (generation != pingMonitorGeneration) {
                                                                    return;
                                                                }
                                                                // A monitor left for the same host by an earlier
                                                                // start is stopped before the new one replaces it,
                                                                // so at most one runs per host.
                                                                if (ipPingMonitorInfoMap.containsKey(host) && ipPingMonitorInfoMap.get(host) != null) {
                                                                    ipPingMonitorInfoMap.get(host).stopMonitor();
                                                                    LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + host + ",stop old pingMonitor");
                                                                }
                                                                PingMonitor pingMonitor = new PingMonitor();
                                                                // Runs with the clamped refreshDuration and pingFreq
                                                                // taken from the response.
                                                                pingMonitor.startMonitor(host, finalPingDuration, finalPingFreq, "",null);
                                                                ipPingMonitorInfoMap.put(host, pingMonitor);
                                                            }
                                                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + host + ",create new pingMonitor");
                                                        } catch (Exception e) {
                                                            LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp ip:" + host + ",start local pingMonitor error: " + e.toString());
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp " + e.toString());
                                        }

                                        // Reached once the body parsed as JSON and every data key
                                        // read, whatever the server's code value was.
                                        localRetCode = ErrorCode.SUCCESS.getKeyStr();
                                        errMsg = "startQosApp ok";
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        errMsg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                                        localRetCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                    }
                                    // Set after the try so that both the success and the
                                    // parse-failure paths record their code.
                                    qosRes.put("eventcode", localRetCode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                                } else {
                                    // 不支持的qosType，设定好qos的状态码后上报并退出程序
                                    errMsg = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                                    localRetCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    qosRes.put("eventcode", localRetCode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                                    return;
                                }
                            } else {
                                // 不是4G或者5G网络，设定好qos的状态码后上报并退出程序
                                errMsg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                                localRetCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                qosRes.put("eventcode", localRetCode);
                                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络");
                                return;
                            }
                        } catch (Exception e) {
                            errMsg = String.format("startQosApp start qos error:%s", e.toString());
                            localRetCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                            qosRes.put("eventcode", localRetCode);
                            LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                        } finally {
                            // notify
                            try {
                                qosJsonRet.put("code",localRetCode);
                                qosJsonRet.put("msg",errMsg);
                                qosJsonRet.put("param",LocalTaskParam.generateJsonStr(localTaskParam));
                                qosJsonRet.put("data",qosJsonData);
                                qosJsonRet.put("cmd",localTaskParam.cmd);
                                JSONObject localTaskResp = new JSONObject();
                                localTaskResp.put("localTaskApi",qosJsonRet);
                                // Without a callback the result is only logged and reported.
                                if(TransceiverManager.getInstance().signalPipeCallback != null){
                                    LogUtil.i(ConfigConsts.LOG_TAG,"startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(localTaskResp.toString());
                                }else{
                                    LogUtil.i(ConfigConsts.LOG_TAG,"startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                }
                                ReportBase.report("qosInfo", qosRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.i(ConfigConsts.LOG_TAG, String.format("startQosApp Exceptin:%s", e.toString()));
                            }
                        }
                    }
                }).start();

                // Means the worker thread was started, not that QoS was granted; the outcome
                // arrives through the callback.
                return ErrorCode.SUCCESS.getKey();
            }
        } else {
            LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
    }
}
