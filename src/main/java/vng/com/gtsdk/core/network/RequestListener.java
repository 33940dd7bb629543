package vng.com.gtsdk.core.network;

import org.json.JSONObject;

/**
 * Exactly one of the two runs for each Request call, always on the main thread.
 */
public interface RequestListener {
    void fail(Error error);

    void success(JSONObject response);
}
