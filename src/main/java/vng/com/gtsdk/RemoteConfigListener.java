/*
 * Callback for a remote config fetch: the key-value map on success, or a failure.
 */
package vng.com.gtsdk;

import java.util.Map;

public interface RemoteConfigListener {
    void onSuccess(Map<String, String> configs);

    void onFail();
}
