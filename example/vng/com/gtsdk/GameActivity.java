/*
 * A launcher activity that, in onCreate, starts the SDK with an empty list and a listener printing
 * success or failure. It then opens customer support for a sample player at once, without waiting
 * for the init result. Both listeners only print what they receive.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;

/** The game's part: its launcher activity starts the SDK, then opens customer support for its player. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GTSDK.INIT(this, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() {
                System.out.println("GTSDK.INIT: onComplete, SDK " + GTSDK.getVersion());
            }

            public void onFail(int errorCode, String message) {
                System.out.println("GTSDK.INIT: onFail " + errorCode + " " + message);
            }
        });
        CustomerSupportInfo info = new CustomerSupportInfo();
        info.setUserId("12345");
        info.setLoginType("ZM");
        info.setRoleName("knight");
        info.setLevel("30");
        info.setServerId("s1");
        info.setContent("I lost my sword");
        // Called straight after INIT, before onComplete can have arrived, so support is requested
        // while the SDK may still be initializing.
        GTSDK.showCustomerSuppport(this, info, new CustomerSupportListener() {
            public void onComplete() {
                System.out.println("customer support: onComplete");
            }

            public void onError(Error error) {
                System.out.println("customer support: onError " + error.getMessage());
            }
        });
    }
}
