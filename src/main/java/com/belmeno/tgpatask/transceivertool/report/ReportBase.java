/*
 * Turns an event name and its data into one JSON object and logs it at info level. "event" and
 * "ts" (epoch milliseconds) are put last, so they overwrite any same-named keys in the data.
 */
package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/** Writes each report event, with its time and data, as one JSON line to the log. */
public class ReportBase {
    public static void report(String event, Map<String, String> data) {
        JSONObject json = new JSONObject(data);
        try {
            json.put("event", event);
            json.put("ts", System.currentTimeMillis());
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        }
        LogUtil.i(ConfigConsts.LOG_TAG, "report " + json);
    }
}
