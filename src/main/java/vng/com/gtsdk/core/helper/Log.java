/*
 * Gates the SDK's debug output on one flag that setup derives from the game's debuggable flag.
 */
package vng.com.gtsdk.core.helper;

import android.content.pm.ApplicationInfo;

/** The SDK's debug log: on when the game is a debuggable build. */
public class Log {
    public static boolean IS_LOG_ENABLE = false;

    public static void setup() {
        // Requires Utils.setActivity first; until setup runs the flag stays false.
        IS_LOG_ENABLE = (Utils.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (IS_LOG_ENABLE) {
            android.util.Log.d(tag, msg);
        }
    }
}
