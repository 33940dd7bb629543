/*
 * Hosts the SDK's screens in one full-screen activity. Callers go through show, which either
 * starts the activity and stores a readiness callback for onCreate to fire, or fires the callback
 * at once when an instance is already tracked. The static currentActivity and activityStatus are
 * set during startup and cleared in onDestroy. Other code adds views to mainView, and a hub
 * overlay is attached or detached on the main thread under the isShowHub flag. Lifecycle events,
 * back presses and activity results are forwarded to the SDK managers.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.login.adapter.CiamModule;

public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy; show reads it to decide whether a launch is
     * needed.
     */
    public static MainActivity currentActivity = null;

    public interface MainActivityStatus {
        void onReady();
    }

    /**
     * Holds the callback between show and the launched activity's onCreate. A second show call
     * before onCreate runs replaces the stored callback.
     */
    private static MainActivityStatus activityStatus = null;

    /**
     * When an instance exists, onReady runs synchronously on the caller's thread.
     */
    public static void show(Context context, MainActivityStatus status) {
        if (currentActivity == null) {
            activityStatus = status;
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }
        else {
            status.onReady();
        }
    }

    RelativeLayout mainView;
    RelativeLayout hub;
    TextView lblHubTitle;
    boolean isShowHub = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so Utils and the SDK managers can reach this
        // activity during the rest of startup.
        currentActivity = this;
        Utils.setActivity(this);

        if (Utils.isClass("com.facebook.FacebookSdk")) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        setContentView(R.layout.gt_main_activity);

        mainView = findViewById(R.id.mainView);
        hub = findViewById(R.id.hub);
        lblHubTitle = hub.findViewById(R.id.lblTitle);
        // The hub comes from the layout but is detached at once, so it appears only through
        // showHub; lblHubTitle keeps its reference while detached.
        mainView.removeView(hub);

        // Fires after the layout is in place, so the callback can already call addView.
        if (activityStatus != null) {
            activityStatus.onReady();
        }

        // When the SDK singleton is missing or the activity is being restored from saved state,
        // the app's launch intent is started on a cleared task and this instance finishes. onReady
        // has already fired by this point.
        if (GTSDK.shared == null || savedInstanceState != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        activityStatus = null;
        // The finish callback is one-shot: it is invoked once and then cleared.
        if (GTSDK.shared != null && GTSDK.shared.mFinishActivityCallback != null) {
            GTSDK.shared.mFinishActivityCallback.onSuccess();
            GTSDK.shared.mFinishActivityCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTSocialManager.shared.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes this activity directly. The
        // current controller may consume the press; otherwise it is dismissed, and when it
        // disallows back the press is ignored.
        ViewController viewController = GTSDK.shared.currentViewController();
        if (viewController != null && viewController.allowBackButton) {
            if (viewController.handleBackPressed())
                return;

            GTSDK.shared.dismissController();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler receives each result whatever its request code, so each must filter by
        // code itself.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        Utils.printLog("onActivityResult: " + requestCode + " - " + resultCode);
        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
        handleWebviewOnActivityResult(requestCode, resultCode, data);
        CiamModule.getInstance(Utils.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /*
    Delivers the result of the file chooser opened by the webview
    (input type='file') back to the pending upload callback.
     */
    private void handleWebviewOnActivityResult(int requestCode, int resultCode, Intent data){
        // Only results with this request code are treated as file-chooser results.
        if (requestCode == 9930) {
            try {
                if (UserNotificationViewController.uploadMessage == null)
                    return;
                UserNotificationViewController.uploadMessage.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                // Cleared after delivery, so a later result with the same code finds no callback
                // and returns. Exceptions are logged and swallowed.
                UserNotificationViewController.uploadMessage = null;
            } catch (Exception e) {
                Utils.printLog("Webview: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void addView(View v, RelativeLayout.LayoutParams params) {
        mainView.addView(v, params);
    }

    public void removeView(View v) {
        mainView.removeView(v);
    }

    /**
     * Shows the hub without a title. isShowHub changes only inside the runnable, on the main
     * thread.
     */
    public void showHub() {
        if (!isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.GONE);
                    mainView.addView(hub);
                }
            });
        }
    }

    /**
     * Same as showHub(), but makes the title visible with the given text.
     */
    public void showHub(final String message) {
        if (!isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(message);
                    mainView.addView(hub);
                }
            });
        }
    }

    /**
     * Does nothing when the hub is not shown.
     */
    public void hideHub() {
        if (isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = false;
                    mainView.removeView(hub);
                }
            });
        }
    }
}
