/*
 * Adds nothing to TranslateAdapter: it keeps the same settings object and the same pass-through
 * translate.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

public class FreeTranslateAdapter extends TranslateAdapter {
    public FreeTranslateAdapter(JSONObject info) {
        super(info);
    }
}
