/*
 * Returns the install id computed by GTInstallation.id for the given activity.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;

public class DeviceUtil {
    /** The install id: the app's first-install time. */
    public static String getIID(Activity activity) {
        return GTInstallation.id(activity);
    }
}
