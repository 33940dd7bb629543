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

import localserver.RootServer;
import vng.com.gtsdk.core.MainActivity;

/**
 * Runs the game's activity with the SDK under Robolectric, against the root server stand-in on
 * 127.0.0.1 (GTSDK.json's rootURL). Robolectric's WebView fetches nothing: the page it was given
 * is fetched here. Run: bash tools/example.sh vng.com.gtsdk.GameSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    @Test
    public void run() throws Exception {
        RootServer root = new RootServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the SDK asked for its screen: Android would start it
        System.out.println("started: " + shadowOf(game).getNextStartedActivity().getComponent().getShortClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10000;
        while (GTSDK.shared.currentViewController() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (java.util.Map<String, String> request : root.received) {
            System.out.println("root server received: " + request);
        }
        WebView web = GTSDK.shared.currentViewController().getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("support page: " + url);
        // fetched as a WebView does, with its spaces escaped
        HttpURLConnection page = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        System.out.println("page answer " + page.getResponseCode() + ": " + new String(page.getInputStream().readAllBytes()));
        GTSDK.shared.currentViewController().getView().findViewById(R.id.btnClose).performClick();
        System.out.println("SDK screen closing: " + MainActivity.currentActivity.isFinishing());
        root.stop();
    }
}
