/*
 * Receives a splash video player's MediaPlayer events (prepared, size change, completion, error)
 * plus the manager's playback state changes.
 */
package com.tencent.msgame.splash;

import android.media.MediaPlayer;

public interface VideoPlayListener {
    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onPrepared(MediaPlayer mp);

    // state: one of SplashScreenManager.PLAYBACK_*
    void onStateChange(int state);
}
