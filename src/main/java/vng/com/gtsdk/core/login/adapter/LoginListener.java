/*
 * Callback for a sign-in: the user's info on success, or the error.
 */
package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFail(Error error);
}
