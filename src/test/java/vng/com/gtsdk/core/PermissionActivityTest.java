/*
 * Drives PermissionActivity through its outcomes under Robolectric. setUp registers CAMERA and a
 * listener that records completions and failures. When started, the activity requests the two
 * storage permissions along with CAMERA, explains first, then completes, offers a retry, sends the
 * user to app settings or reports a denial, and it finishes once the game has its answer. Tests
 * feed results straight into onRequestPermissionsResult, because the shadow doesn't answer the
 * request by itself.
 */
package vng.com.gtsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is "complete" or "<code> <message>".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The full set the activity requests: the two storage permissions it adds and CAMERA from
     * setUp.
     */
    private final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        PermissionActivity.setup(new ArrayList<>(List.of(Manifest.permission.CAMERA)), new GTSDK.GTSDKListener() {
            public void onComplete() { results.add("complete"); }
            public void onFail(int errorCode, String message) { results.add(errorCode + " " + message); }
        });
    }

    private PermissionActivity start() {
        // Idling runs whatever the activity posts while starting, such as the explanation dialog.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void grantedPermissionsCompleteAtOnce() {
        // All three are already granted: no dialog, an immediate completion and a finish.
        shadowOf(app).grantPermissions(storage);
        PermissionActivity activity = start();
        assertEquals(List.of("complete"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExplanationLeadsToTheRequestAndADenialToTheRetryDialog() {
        PermissionActivity activity = start();
        ExplanationPermissionDialog explain = (ExplanationPermissionDialog) ShadowDialog.getLatestDialog();
        // The explanation text takes the app name as its format argument.
        assertEquals(activity.getString(R.string.mess_explain_permission_context, activity.getString(R.string.app_name)),
                ((TextView) explain.findViewById(R.id.lblDialogMessage)).getText().toString());
        explain.findViewById(R.id.btnAction).performClick();
        assertEquals(List.of(storage), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A rationale for CAMERA means the user can be asked again, so this denial leads to the
        // denied dialog rather than to settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(activity).grantPermissions(storage[0], storage[1]);
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ExplanationPermissionDialog deny = (ExplanationPermissionDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_header_permission_denied),
                ((TextView) deny.findViewById(R.id.lblDialogTitle)).getText().toString());
        // Cancel gives up: the listener fails with -1 and the activity finishes.
        deny.findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of("-1 User denies request permission."), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutARationaleTheUserIsSentToSettings() {
        // Without a rationale, the settings prompt names the permission by its system description,
        // so a description is registered here.
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.nonLocalizedDescription = "take pictures";
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        PermissionActivity activity = start();
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(alert).getMessage().toString();
        // The message is the settings info string, then " > ", then the description.
        assertEquals(activity.getString(R.string.gt_mess_open_setting_info) + " > take pictures", message);

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The activity stays open while the user is in settings.
        assertFalse(activity.isFinishing());

        // a permission the system doesn't know: no settings to offer, the game hears the denial
        PermissionActivity unknown = start();
        unknown.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS,
                new String[]{"vng.permission.UNKNOWN"}, new int[]{PackageManager.PERMISSION_DENIED});
        // results holds a single failure, because the first activity reported none.
        assertEquals(List.of("-1 User denies request permission."), results);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void withoutSetupTheGameMustBeOpenedAgain() {
        // With null setup the activity has nothing to request, and tells the user to open the game
        // again.
        PermissionActivity.setup(null, null);
        start();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mess_killapp_openagain, app.getString(R.string.app_name)),
                shadowOf(alert).getMessage().toString());
    }
}
