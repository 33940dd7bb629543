/*
 * Tracks the activity in front by listening to activity lifecycle callbacks; it only receives them
 * once registered with the Application, and getResumedActivity is null while none is resumed.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the game's activities and keeps the one in front. */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    private Activity resumed;

    public Activity getResumedActivity() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one recorded, so a pause of another activity
        // arriving after a newer resume keeps the newer one.
        if (resumed == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
