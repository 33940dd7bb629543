package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the SDK's social sign-in and sharing (social services, not rebuilt here): it does nothing. */
public class GTSocialManager {
    public static GTSocialManager shared;

    public static void INIT(Activity activity) {
        shared = new GTSocialManager();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
