/*
 * Hosts a video splash inside an activity's FrameLayout and plays it through under Robolectric.
 * The activity wires the splash's state listener so a DONE or FAILED state removes the view and
 * disables the splash. It also forwards onPause and onResume. The test writes a launcher video and
 * its JSON description into external storage before onCreate runs. It then drives the surface and
 * size callbacks and advances the main looper's clock through pause, resume and the video's end.
 */
package com.tencent.msgame.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The game engine activity's part: a FrameLayout holding the splash, removed when the video is done
 * or failed, with pause and resume forwarded. Robolectric fires no surface or video-size callbacks,
 * so this example calls them as the platform would. Run: bash tools/example.sh com.tencent.msgame.splash.SplashExample
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    /**
     * root owns the splash view until playback ends; splash is created in onCreate and used by the
     * lifecycle methods and the test.
     */
    public static class EngineActivity extends Activity {
        FrameLayout root;
        SplashScreenManager splash;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new FrameLayout(this);
            setContentView(root);
            splash = new SplashScreenManager(this, true, SplashScreenManager.ScaleMode.Fit, false);
            final View view = splash.getView();
            splash.SetVideoPlayListener(new VideoPlayListener() {
                public void onCompletion(MediaPlayer mp) { System.out.println("splash: completion"); }
                public void onError(MediaPlayer mp, int what, int extra) { System.out.println("splash: error " + what); }
                public void onVideoSizeChanged(MediaPlayer mp, int w, int h) { System.out.println("splash: size " + w + "x" + h); }
                public void onPrepared(MediaPlayer mp) { System.out.println("splash: prepared, " + splash.getVideoTotalTime() + " s"); }
                public void onStateChange(int state) {
                    System.out.println("splash: state " + state + ", can stop painless: " + splash.getCanStopPainless());
                    // removeView runs before Disable. When Disable's own DONE re-enters this
                    // listener, the view already has no parent and the branch is skipped, so
                    // removal and Disable each happen once.
                    boolean over = state == SplashScreenManager.PLAYBACK_DONE || state == SplashScreenManager.PLAYBACK_FAILED;
                    if (over && view.getParent() != null) { // Disable() reports DONE again
                        root.removeView(view);
                        splash.Disable();
                    }
                }
            });
            // -1 by -1 is MATCH_PARENT in both directions, so the splash fills the engine's
            // layout, centred.
            root.addView(view, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        }

        @Override
        protected void onPause() {
            super.onPause();
            splash.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            splash.onResume();
        }
    }

    /**
     * Lets the test be run as a plain Java program through JUnitCore.
     */
    public static void main(String[] args) {
        org.junit.runner.JUnitCore.main(SplashExample.class.getName());
    }

    @Test
    public void run() throws Exception {
        // Every media source is reported as 3000 ms long and prepares with no delay, so playback
        // ends after 3 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class);
        // The activity is only created here, not set up, so the files below exist before onCreate
        // reads them.
        EngineActivity activity = controller.get();
        // The launcher video the game downloaded: LauncherVideo.json and the file it names.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = activity.getApplication().getExternalFilesDir("");
        new File(root, "source/LauncherVideo").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "launcher.mp4"))) {
            out.write(new byte[21]);
        }
        // Times are in seconds. The window runs from 60 s ago to 60 s ahead, so the current time
        // falls inside it.
        long now = System.currentTimeMillis() / 1000;
        JSONObject entry = new JSONObject().put("TimiVideoPath", "launcher.mp4").put("TimiVideoOpeningTime", now - 60)
                .put("TimiVideoEndingTime", now + 60).put("TimiVideoMD5", 21 % 16 + 8);
        try (FileOutputStream out = new FileOutputStream(new File(root, "source/LauncherVideo/LauncherVideo.json"))) {
            // The same entry is written under both screen keys, so whichever one is read names the
            // same video.
            out.write(new JSONObject().put("SmallScreenRation", entry).put("LargeScreenRation", entry).toString().getBytes());
        }

        // setup runs onCreate, onStart and onResume, so the splash and its view exist after this.
        controller.setup();
        VideoSplashscreen view = (VideoSplashscreen) activity.splash.getView();
        view.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // 1280x720 is passed as the video size, and the resulting layout size is printed.
        view.onVideoSizeChanged(null, 1280, 720);
        System.out.println("splash: laid out " + view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        // One second of playback runs before the pause, so the printed current time reflects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause();
        System.out.println("splash: paused at " + activity.splash.getVideoCurrentTime() + " s");
        controller.resume();
        // Three more seconds take the total past the 3000 ms duration, so completion fires, the
        // listener removes the view, and the child count shows what is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("splash: views left in the engine's layout: " + activity.root.getChildCount());
    }
}
