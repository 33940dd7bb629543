/*
 * Identical to its parent in behaviour. The settings JSON is passed straight up.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

public class PrivateTranslateAdapter extends TranslateAdapter {
    public PrivateTranslateAdapter(JSONObject info) {
        super(info);
    }
}
