/*
 * Declares what a splash view offers its manager: pause and resume, disabling, playback position
 * and length, and the view to show.
 */
package com.tencent.msgame.splash;

import android.view.View;

public interface ISplashscreen {
    boolean getCanStopPainless();

    void Disable();

    void onPause();

    void onResume();

    int getCurrentTime();

    int getVideoTotalTime();

    View getView();
}
