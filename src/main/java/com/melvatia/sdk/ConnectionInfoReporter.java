/*
 * Reads mobile network information on a background task, then delivers it through the callback
 * path to a registered observer and to MnaJniWrapper. Delivery is deferred through
 * TaskExecutor.postCallback. It is skipped when the SDK is not initialized at that moment or when
 * no information was obtained.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.tencent.mna.ConnectionInfoObserver;
import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.CellNetworkUtils;

/**
 * 连接信息报告处理类
 * 用于处理连接信息的请求和回调
 */
public class ConnectionInfoReporter {

    /**
     * 请求连接信息，并通知观察者与Unity
     *
     * @param context 应用上下文
     */
    public static void requestConnectionInfo(final Context context) {
        TaskExecutor.executeInfoTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final CellNetworkUtils.MobileInfo info = CellNetworkUtils.getMobileInfo(context);
                    // The observer is read on the worker thread, so one registered after this
                    // point is not notified for this request.
                    final ConnectionInfoObserver observer = AppContext.getConnectionInfoObserver();
                    TaskExecutor.postCallback(new Runnable() {
                        @Override
                        public void run() {
                            // Initialization is checked again at delivery time rather than at
                            // request time, and nothing is sent when it is false.
                            if(AppContext.isInitialized()) {
                                if (info != null) {
                                    if(observer != null) {
                                        observer.OnConnectionInfoNotify(info);
                                    }

                                    MnaJniWrapper.sendToUnity("OnConnectionInfoNotify:" + info.toString());
                                    Logger.d("OnConnectionInfoNotify:" + info.toString());

                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.e("requestConnectionInfo exception:" + e);
                }
            }
        });
    }
}
