/*
 * Builds the model from a JSON object or its text. Gson's toJson writes the same four names, so
 * the string constructor can read that output back.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The country the SDK server placed the device in, by its address. */
public class IPInfo extends ModelInfo {
    public String country, country_code, country_login, country_language;

    /**
     * optString gives an empty string for a missing key, so no field is left null.
     */
    public IPInfo(JSONObject response) {
        country = response.optString("country");
        country_code = response.optString("country_code");
        country_login = response.optString("country_login");
        country_language = response.optString("country_language");
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public IPInfo(String json) throws JSONException {
        this(new JSONObject(json));
    }
}
