package vng.com.gtsdk;

import android.content.Intent;

/** Stand-in for the SDK's billing (a billing service, not rebuilt here): it takes no purchase. */
public class GTPaymentManager {
    public static GTPaymentManager shared;

    public static void init() {
        shared = new GTPaymentManager();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
