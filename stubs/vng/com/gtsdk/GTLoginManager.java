package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.aiHelp.AIHelpUserInfo;

/**
 * Stand-in for the SDK's sign-in (a sign-in service, not rebuilt here): a direct login signs the
 * device in with the given login type at once, with no account server, and saves the user.
 */
public class GTLoginManager {
    public static GTLoginManager shared = new GTLoginManager();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void logout(Activity activity) {
        Utils.setActivity(activity);
        UserInfo user = UserInfo.currentUser();
        if (user != null) {
            user.logout();
        }
        Utils.saveInt(0, "lastLoginType");
        AIHelpUserInfo.Builder.clearConfig();
    }

    /** Signs in as "<install id>-<type>" and answers onSuccess on the main thread. */
    public static void directLogin(Activity activity, int type, final LoginListener listener) {
        Utils.setActivity(activity);
        final UserInfo user = new UserInfo();
        user.type = type;
        user.userId = DeviceUtil.getIID(activity) + "-" + type;
        user.displayName = UserInfo.stringType(type) + " " + user.userId;
        user.sessionId = UUID.randomUUID().toString();
        user.lastupdateSession = System.currentTimeMillis() / 1000.0;
        user.oauthen = user.socialId = user.email = user.token = user.tokenForBusiness = user.sdkCountry = "";
        user.save();
        Utils.runOnMainThread(() -> listener.onSuccess(user));
    }
}
