/*
 * Asks the user for runtime permissions and reports the outcome to a listener. setup stores the
 * permission list and listener in static fields before the activity starts. onCreate, and onResume
 * after a return from app settings, run processCheckPermission. It adds the two external-storage
 * permissions, keeps those not yet granted and shows an explanation dialog before the system
 * request. onRequestPermissionsResult handles results: no rationale leads to a settings alert, a
 * denial with rationale to a retry dialog, and all-granted to onComplete. Without setup, an alert
 * offers only to kill the process.
 */
package vng.com.gtsdk.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {
    /**
     * Matched in onRequestPermissionsResult; other request codes fall through the switch
     * untouched.
     */
    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;

    /**
     * This result is not handled; the return from settings is detected in onResume through isback
     * instead.
     */
    private static final int REQUEST_PERMISSION_SETTING = 153;

    /**
     * Static so setup can run before the activity exists. A null list means setup never ran in
     * this process, and processCheckPermission then shows the kill-app alert.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;

    public static void setup(ArrayList<String> permissions, GTSDK.GTSDKListener listener) {
        PermissionActivity.permissions = permissions;
        PermissionActivity.listener = listener;
    }

    /**
     * Lets onResume tell a return from settings apart from the first resume after onCreate, so the
     * check does not run twice on start.
     */
    private boolean isback = false;

    ExplanationPermissionDialog dialogExplain;
    ExplanationPermissionDialog dialogDeny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        processCheckPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog(TextUtils.join(", ", permissions));
        String[] grantResultsStr = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) grantResultsStr[i] = String.valueOf(grantResults[i]);
        Utils.printLog(TextUtils.join(", ", grantResultsStr));
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // An interrupted request gives empty arrays: it counts as a denial.
                if (grantResults.length == 0) {
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                    finish();
                    return;
                }
                // Stops at the first entry that is not granted. For example, results [CAMERA
                // granted, READ_EXTERNAL_STORAGE denied with rationale] log CAMERA and then open
                // the retry dialog for the whole array.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    int res = grantResults[i];
                    if (res == PackageManager.PERMISSION_GRANTED) {
                        Utils.printLog(permissions[i] + "grand");
                    } else {
                        // No rationale for a denied permission sends the user to settings instead
                        // of asking again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                            showGoToSettings(permissions[i]);
                            return;
                        } else if (res == PackageManager.PERMISSION_DENIED) {
                            dialogDeny = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                                @Override
                                public void onComplete() {
                                    dialogDeny.dismiss();
                                    // Re-requests every permission in the result, including ones
                                    // already granted, and the answer comes back to this same
                                    // method.
                                    ActivityCompat.requestPermissions(PermissionActivity.this,
                                            permissions,
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }

                                @Override
                                public void onCancel() {
                                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                                    finish();
                                }
                            });
                            String title = Utils.getString(R.string.title_header_permission_denied);
                            String message = Utils.getString(R.string.mess_permission_context);
                            String cancelButton = Utils.getString(R.string.button_deny_permission);
                            String actionButton = Utils.getString(R.string.retry).toUpperCase();
                            dialogDeny.show();
                            dialogDeny.setup(title, message, actionButton, cancelButton);
                            return;
                        }
                    }
                }

                // All Permissions Granted

                listener.onComplete();
                // Reached only when no entry returned early, that is, every result is granted.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the recheck, so later resumes do not run the check again.
        if (isback) {
            processCheckPermission();
            isback = false;
        }
    }

    /**
     * Uses the system description of the permission in the alert. If the permission is unknown, no
     * alert is shown: the listener gets the denial.
     */
    private void showGoToSettings(final String per) {
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(per, 0);
            String descPermission = " > "+ permissionInfo.loadDescription(packageManager).toString();

            // The description is passed as a format argument and also appended after the formatted
            // text.
            Utils.showAlert(Utils.getString(R.string.notice),
                    Utils.getString(R.string.gt_mess_open_setting_info, descPermission) + descPermission,
                    Utils.getString(R.string.gt_mess_go_to_setting),
                    new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            // Set before leaving, so onResume re-runs the whole check when the
                            // user comes back from settings.
                            isback = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // NO_HISTORY keeps the settings screen out of the back stack, and
                            // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                    }, Utils.getString(R.string.ignore), () -> {
                        // Choosing ignore ends the flow as a denial.
                        finish();
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");

                    });
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void processCheckPermission() {
        if (permissions != null) {
            List<String> p = new ArrayList<String>();
            // The two storage permissions are always checked in front of the caller's list, and
            // duplicates are not removed. For example, a list of [CAMERA] gives
            // [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA].
            p.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            p.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissions != null) {
                p.addAll(permissions);
            }

            final ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String per : p) {
                if (ContextCompat.checkSelfPermission(PermissionActivity.this, per) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(per);
                }
            }

            // Everything is already granted, so the listener completes without any dialog.
            if (permissionsToRequest.size() == 0) {
                listener.onComplete();
                finish();
            } else {
                dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                    @Override
                    public void onComplete() {
                        dialogExplain.dismiss();
                        // Only the permissions still missing are requested.
                        ActivityCompat.requestPermissions(PermissionActivity.this,
                                permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        dialogExplain = null;
                        finish();
                    }
                });
                String applicationName = Utils.getString(R.string.app_name);
                String title = Utils.getString(R.string.title_header_explaination_permission);
                String message = Utils.getString(R.string.mess_explain_permission_context, applicationName);
                String cancelButton = Utils.getString(R.string.button_deny_permission);
                String actionButton = Utils.getString(R.string.button_accept_permission);
                dialogExplain.show();
                dialogExplain.setup(title, message, actionButton, cancelButton);
            }
        } else {
            Utils.showAlert(Utils.getString(R.string.notice),
                    getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)),
                    Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            // Ends the app's process, since the static setup data is gone and the
                            // flow cannot continue.
                            Process.killProcess(Process.myPid());
                        }
                    });
        }
    }
}
