package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the SDK's CIAM sign-in module (a sign-in service, not rebuilt here): it does nothing. */
public class CiamModule {
    private static CiamModule instance;

    public static synchronized CiamModule getInstance(Activity activity) {
        if (instance == null) {
            instance = new CiamModule();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
