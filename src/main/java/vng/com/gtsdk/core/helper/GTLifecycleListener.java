/*
 * Logs foreground and background moves of the observed lifecycle, tagged with the package name
 * read at construction.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Logs when the game comes to the foreground and goes to the background. */
public class GTLifecycleListener implements DefaultLifecycleObserver {
    private final String game;

    public GTLifecycleListener(Activity activity) {
        game = activity.getPackageName();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Output goes through Utils.printLog, so nothing appears unless Log.IS_LOG_ENABLE is set.
        Utils.printLog(game + " in the foreground");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Utils.printLog(game + " in the background");
    }
}
