/*
 * Builds the JSON body of a QoS request. The three lists become arrays in their given order, and
 * the QoS type, security token, nonce and timestamp come from the TransceiverManager and
 * QosService singletons. The lists are kept as passed, not copied, so changes the caller makes
 * before generatePostParam show in the body.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The body of enq/startQos: the target IPs, the probe results and the durations, with the QoS type and token. */
public class QosStrategyReq {
    private final List<String> ipList;
    private final List<String> netDataList;
    private final List<String> durationList;

    public QosStrategyReq(List<String> ipList, List<String> netDataList, List<String> durationList) {
        this.ipList = ipList;
        this.netDataList = netDataList;
        this.durationList = durationList;
    }

    /**
     * The singletons are read at call time, so the body carries whatever type, token and nonce
     * they hold when it is built.
     */
    public String generatePostParam() throws JSONException {
        QosService qos = QosService.getInstance();
        JSONObject body = new JSONObject();
        body.put("ip", new JSONArray(ipList));
        body.put("netData", new JSONArray(netDataList));
        body.put("duration", new JSONArray(durationList));
        body.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
        body.put("securityToken", qos.getSecurityToken());
        body.put("nonce", qos.getNonce());
        body.put("timestamp", qos.getMdatetime());
        return body.toString();
    }
}
