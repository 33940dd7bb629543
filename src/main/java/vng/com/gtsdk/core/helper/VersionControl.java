/*
 * Compares the game and SDK versions with those saved at the previous start, logging and saving
 * them when they differ.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;

import vng.com.gtsdk.GTSDK;

/** Keeps the game and SDK versions of the last start, and logs when they changed. */
public class VersionControl {
    private static final String KEY = "GT_VERSIONS";

    public static void START(Activity activity) {
        String versions;
        try {
            // Stored as "game|sdk", e.g. "1.2|3.0"; a failed package lookup leaves the game part
            // empty.
            versions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "|" + GTSDK.getVersion();
        } catch (Exception e) {
            versions = "|" + GTSDK.getVersion();
        }
        String last = Utils.loadString(KEY);
        // On first start the stored value is "", so the change is always logged then.
        if (!versions.equals(last)) {
            Utils.printLog("versions changed: " + last + " -> " + versions);
            Utils.saveString(versions, KEY);
        }
    }
}
