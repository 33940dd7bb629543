/*
 * Forwards a game event to the SDK server: init captures the package name once, and sendLogDPSDK
 * flattens the event into string fields, adds game, SDK, device and time fields, and posts them as
 * raw JSON. getInstance returns null until init has run.
 */
package vng.com.gtsdk.core.analytic;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/** Sends the game's events, with the game, SDK and device they come from, to the SDK server's "/analytics". */
public class GTAnalytics {
    private static GTAnalytics instance;
    private final String packageName;

    private GTAnalytics(Activity activity) {
        packageName = activity.getPackageName();
    }

    public static void init(Activity activity) {
        instance = new GTAnalytics(activity);
    }

    public static GTAnalytics getInstance() {
        return instance;
    }

    public void sendLogDPSDK(JSONObject event) {
        Map<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns every value into text, so nested objects or arrays go out as their
            // JSON strings.
            fields.put(key, event.optString(key));
        }
        // Added after the event's own keys, so an event key such as "ts" is overwritten by these
        // values.
        fields.put("game_id", GTSDK.shared.gameInfo.gameID);
        fields.put("sdk_version", GTSDK.getVersion());
        fields.put("package_name", packageName);
        fields.put("device_id", Utils.getDeviceID());
        fields.put("ts", Utils.getTimeStamp());
        // Both outcomes are only logged; a failed send is not retried here.
        Request.postHeaderRawJSON(Utils.getRootURL() + "/analytics", new HashMap<>(), fields, new RequestListener() {
            @Override
            public void fail(Error error) {
                Utils.printLog("analytics failed: " + error.getMessage());
            }

            @Override
            public void success(JSONObject response) {
                Utils.printLog("analytics sent: " + response);
            }
        });
    }
}
