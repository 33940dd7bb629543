/*
 * Runs the SDK's game flow under Robolectric against a local root server and an HTTPS latency
 * server. The game activity's start makes the SDK request its own screen, which is built by hand
 * and pumped until its view controller exists. The support page URL is then fetched directly and
 * the screen closed. The test waits for latency pushes, then walks the permission dialog with a
 * refusal and posts a notification. Deadlined loops that pump the main looper wait for the
 * asynchronous steps.
 */
package vng.com.gtsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import localserver.LatencyServer;
import localserver.LocalTls;
import localserver.RootServer;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.SecurityHelper;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

/**
 * Runs the game's activity with the SDK under Robolectric, against the root server stand-in on
 * 127.0.0.1 (GTSDK.json's rootURL) and the latency stand-in (HTTPS, its host mapped to 127.0.0.1;
 * its certificate trusted). Robolectric's WebView fetches nothing: the page it was given
 * is fetched here. Run: bash tools/example.sh vng.com.gtsdk.GameSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    @Test
    public void run() throws Exception {
        RootServer root = new RootServer();
        LocalTls.trust();
        LatencyServer latency = new LatencyServer(SecurityHelper.getLatencyKey());
        latency.targets.put("gtsdk-sample", new org.json.JSONArray().put(new org.json.JSONObject().put("id", 1)
                .put("name", "127.0.0.1").put("period", 60).put("packet_size", 16).put("packet", 3).put("ping", 1)));
        // setup runs GameActivity.onCreate, which calls INIT and the customer-support request.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the SDK asked for its screen: Android would start it
        System.out.println("started: " + shadowOf(game).getNextStartedActivity().getComponent().getShortClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Pumps the main looper every 20 ms for up to 10 s until the SDK's view controller
        // appears; after the deadline the code below reads it anyway.
        long deadline = System.currentTimeMillis() + 10000;
        while (GTSDK.shared.currentViewController() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (java.util.Map<String, String> request : root.received) {
            System.out.println("root server received: " + request);
        }
        // The page URL is read from the WebView shadow, which records loads instead of fetching
        // them.
        WebView web = GTSDK.shared.currentViewController().getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("support page: " + url);
        // fetched as a WebView does, with its spaces escaped
        HttpURLConnection page = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        System.out.println("page answer " + page.getResponseCode() + ": " + new String(page.getInputStream().readAllBytes()));
        // The close button should finish the SDK's activity, which isFinishing reports.
        GTSDK.shared.currentViewController().getView().findViewById(R.id.btnClose).performClick();
        System.out.println("SDK screen closing: " + MainActivity.currentActivity.isFinishing());

        // Waits up to 20 s, pumping every 50 ms, for the first latency push; an empty list is
        // printed if none came.
        deadline = System.currentTimeMillis() + 20000;
        while (latency.pushes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("latency service received: " + latency.pushes);

        // The permission list and listener are handed over before the activity is built, since the
        // activity reads them when it starts.
        PermissionActivity.setup(new java.util.ArrayList<>(java.util.List.of(android.Manifest.permission.CAMERA)), new GTSDK.GTSDKListener() {
            public void onComplete() {
                System.out.println("permissions: onComplete");
            }

            public void onFail(int errorCode, String message) {
                System.out.println("permissions: onFail " + errorCode + " " + message);
            }
        });
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The permission activity's explanation is the latest dialog shown; its message and cancel
        // button are looked up by id.
        android.app.Dialog explain = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("permission screen explains: " + ((android.widget.TextView) explain.findViewById(R.id.lblDialogMessage)).getText());
        explain.findViewById(R.id.btnCancel).performClick(); // the player says no
        System.out.println("permission screen closing: " + permissions.isFinishing());

        // Builds a notification with a big-text style and posts it. The loop lists what the
        // NotificationManager holds, with the channel and the big text of each.
        new NotificationUIHelper("Daily gift", "Your daily gift is ready").setBigTextStyle(true).show(game);
        android.app.NotificationManager manager = (android.app.NotificationManager) game.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            System.out.println("notification " + posted.getId() + " on " + posted.getNotification().getChannelId() + ": "
                    + posted.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT));
        }
        latency.stop();
        root.stop();
    }
}
