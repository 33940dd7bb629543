/*
 * Drives a QoS start and stop against a local enq server on a mock 4G network, printing each
 * result, each notification and the requests the server saw. It first sets up the phone
 * permission, the network type and certificate trust. It then configures the TransceiverManager
 * singleton with the server's host and a QoS config, and registers a queue as its callback. Only
 * after that does it call QosService.
 */
package com.belmeno.tgpatask;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.QosService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.EnqServer;
import localserver.LocalTls;

/**
 * The app's part of the QoS service, against the stand-in enq server on 127.0.0.1 (its certificate
 * trusted), on a 4G network. Run: bash tools/example.sh com.belmeno.tgpatask.QosExample
 */
@RunWith(RobolectricTestRunner.class)
public class QosExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission lets getDataNetworkType answer instead of throwing
        // SecurityException. LTE is the type that refreshNetworkInfo maps to "4G" when the active
        // network is mobile.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        LocalTls.trust();
        EnqServer server = new EnqServer(true, 2, 500);

        TransceiverManager tm = TransceiverManager.getInstance();
        tm.init(app);
        tm.setBaseConfig(new TransceiverManager.BaseConfig(server.host()));
        // With the QosConfig constructor's units, this asks for type "ctcc4G" with detection on, a
        // detect frequency of 200 ms, a duration of 600 ms and a timeout of 500 ms.
        tm.setControlConfig(new TransceiverManager.ControlConfig(true,
                new TransceiverManager.QosConfig("https://" + server.host() + "/token", "ctcc4G", true, 200, 600, 500)));
        BlockingQueue<String> notifications = new LinkedBlockingQueue<>();
        // The queue is registered before startQosApp so a notification sent during the start is
        // kept. Each poll below waits up to 20 s and prints null if nothing arrived.
        tm.signalPipeCallback = notifications::add;

        QosService qos = QosService.getInstance();
        qos.clearHistoryQos();
        // Each request is a LocalTaskParam: the command name goes in cmd and its arguments go as
        // strings in param, here the target ip and a duration of "600".
        LocalTaskParam start = new LocalTaskParam();
        start.cmd = "startQos";
        start.param.put("ip", "127.0.0.1");
        start.param.put("duration", "600");
        System.out.println("startQosApp: " + qos.startQosApp(start));
        System.out.println("notified: " + notifications.poll(20, TimeUnit.SECONDS));
        System.out.println("isQosByIp(127.0.0.1): " + qos.isQosByIp("127.0.0.1") + ", isQosByDevice: " + qos.isQosByDevice());

        LocalTaskParam stop = new LocalTaskParam();
        stop.cmd = "stopQos";
        stop.param.put("ip", "127.0.0.1");
        System.out.println("stopQosApp: " + qos.stopQosApp(stop));
        System.out.println("notified: " + notifications.poll(20, TimeUnit.SECONDS));
        System.out.println("isQosByIp(127.0.0.1): " + qos.isQosByIp("127.0.0.1"));
        // The server's record is printed only after both commands, so it holds every request from
        // the start and the stop.
        for (String request : server.received) {
            System.out.println("server received: " + request);
        }
        server.stop();
    }
}
