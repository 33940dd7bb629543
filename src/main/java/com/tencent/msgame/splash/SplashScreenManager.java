/*
 * Builds exactly one splash screen at construction, either a video view or a static one, and
 * forwards lifecycle, listener and timing calls to it. The PLAYBACK_* codes are the states the
 * video view reports to a VideoPlayListener. Once Disable runs, both references are null. Every
 * forwarding method then falls back to its default: do nothing, return zero time, or return true
 * from getCanStopPainless.
 */
package com.tencent.msgame.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class SplashScreenManager
{
    
    private boolean mUseVideo;
    private VideoSplashscreen m_VideoSplashScreen;
    private StaticSplashscreen m_SplashScreen;
    /**
     * State codes passed to VideoPlayListener.onStateChange; stored in VideoSplashscreen.mState
     * and tested by its getCanStopPainless.
     */
    public static final int PLAYBACK_STARTING = 0;
    public static final int PLAYBACK_STARTED = 1;
    public static final int PLAYBACK_FAILED = 2;
    public static final int PLAYBACK_DONE = 3;
    public static final int PLAYBACK_PAUSE = 4;

    public boolean IsVideoSplash() {

        return m_VideoSplashScreen != null;
    }

    public boolean getCanStopPainless() {
        if (m_VideoSplashScreen != null) {
            return m_VideoSplashScreen.getCanStopPainless();
        } else if (m_SplashScreen != null) {
            return m_SplashScreen.getCanStopPainless();
        } else {
            return true;
        }
    }


    public enum ScaleMode
    {
        Center,
        Fit,
        Fill,
        None
    }

    public SplashScreenManager(Context context, boolean use_video, SplashScreenManager.ScaleMode s, boolean isUseNewSplashVideo) {
        this.mUseVideo = use_video;
        if (use_video) {
            Log.i("Unity", "[SplashScreenManager] on create video splash isUseNewSplashVideo: " + isUseNewSplashVideo);
            // The video view always gets playToVideoEnd true, so it can stop painlessly only after
            // the video is done or has failed.
            this.m_VideoSplashScreen = new VideoSplashscreen(context, s, true, isUseNewSplashVideo);
        } else {
            Log.i("Unity", "[SplashScreenManager] on create static splash");
            this.m_SplashScreen = new StaticSplashscreen(context, s);
        }
    }

    public void SetVideoPlayListener(VideoPlayListener videoListener) {
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.SetVideoPlayListener(videoListener);
        }
    }

    public void Disable() {
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.Disable();
            m_VideoSplashScreen = null;
        }
        // The static splash is only dropped here; nothing is called on it first.
        m_SplashScreen = null;
    }

    public View getView() {
        // Chooses by the constructor flag rather than by a null check, so after Disable this
        // returns null.
        if (this.mUseVideo) {
            return this.m_VideoSplashScreen;
        }
        return this.m_SplashScreen;
    }

    public void onPause() {
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.onPause();
        }
    }

    public void onResume() {
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.onResume();
        }
    }

    public int getVideoCurrentTime() {
        if (m_VideoSplashScreen != null) {
            return m_VideoSplashScreen.getCurrentTime();
        }
        return 0;
    }

    public int getVideoTotalTime() {
        if (m_VideoSplashScreen != null) {
            return m_VideoSplashScreen.getVideoTotalTime();
        }

        return 0;
    }

}
