/*
 * Keeps one static report channel and sends JSON frame reports over it. init records the port at
 * once and posts creation of the channel. upload and release return early while port is 0 and
 * otherwise post their work, so the channel itself is only read and written inside tasks run by
 * TaskExecutor. Each report carries the result of the previous send.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.AppContextHolder;

import org.json.JSONObject;

public class RealTimeTouchUpload {
    private static ReportChannel connection;

    /**
     * -10000 marks that no send has completed since init; upload replaces it with each send
     * result.
     */
    private static int lastDelay = -10000;

    private static volatile int port;
    private static String deviceId = "";

    public static void release() {
        if (port == 0) {
            Logger.d("RealTimeTouchUpload release failed for port 0");
            return;
        }
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (RealTimeTouchUpload.connection != null) {
                    RealTimeTouchUpload.connection.close();
                    RealTimeTouchUpload.connection = null;
                    RealTimeTouchUpload.port = 0;
                    Logger.d("RealTimeTouchUpload release");
                }
            }
        });
    }

    /**
     * If a channel already exists, the posted task does nothing, so only the port is updated and
     * the old ip and port stay in use.
     */
    public static void init(final String ip, final int portNumber) {
        port = portNumber;
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (RealTimeTouchUpload.connection == null) {
                    RealTimeTouchUpload.connection = new ReportChannel(MnaJniWrapper.getFd(300), ip, portNumber);
                    RealTimeTouchUpload.lastDelay = -10000;
                    RealTimeTouchUpload.deviceId = String.valueOf(AppContextHolder.getDeviceId(AppContext.getContext(), true));
                    Logger.d("RealTimeTouchUpload init with ip:" + ip + ", port:" + portNumber);
                }
            }
        });
    }

    /**
     * An upload posted before the init task runs finds no channel and is dropped. String.valueOf
     * turns null arguments into the text null. A failed put or send leaves lastDelay unchanged.
     */
    public static void upload(final String firstFrameId,  final String frameTimes) {
        if (port == 0) {
            Logger.d("RealTimeTouchUpload upload failed for port 0");
            return;
        }
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (RealTimeTouchUpload.connection != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lastdelay", RealTimeTouchUpload.lastDelay)
                                .put("stime", String.valueOf(System.currentTimeMillis()))
                                .put("appid", GlobalState.buildTag)
                                .put("pvpid", GlobalState.accountId)
                                .put("devid", deviceId)
                                .put("FirstFrameID", String.valueOf(firstFrameId))
                                .put("FrameTimes", String.valueOf(frameTimes))
                                .put("openid", GlobalState.openId);
                        String json = jsonObject.toString();
                        int delay = RealTimeTouchUpload.connection.send(500, json);
                        RealTimeTouchUpload.lastDelay = delay;
                        Logger.d("RealTimeTouchUpload upload delay:" + delay + ", len:" + json.length() + ", json:" + json);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
