/*
 * Keeps the settings JSON and reads each value on demand; subclasses reach it through the
 * protected field.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;

/** A translation service's settings; the base one has no service and gives the message back as it is. */
public class TranslateAdapter {
    protected final JSONObject info;

    public TranslateAdapter(JSONObject info) {
        this.info = info;
    }

    /**
     * False when track_log is missing.
     */
    public boolean getTrackLog() {
        return info.optBoolean("track_log");
    }

    /**
     * A missing or non-numeric type gives "0".
     */
    public String getType() {
        return String.valueOf(info.optInt("type", 0));
    }

    /**
     * Calls back at once, on the caller's thread, with the untouched message; fromLanguage is not
     * read.
     */
    public void translate(String message, String fromLanguage, GTSDK.TranslateCallback callback) {
        callback.onComplete(message);
    }
}
