/*
 * Drives the splash manager under Robolectric in its two forms: a static image view, and a video
 * view fed from an override file written to the app's external files folder. A shadow media
 * provider makes every source last 3000 ms, so the video tests can advance the main looper's clock
 * to play, pause and finish the clip. The video tests first write the override with
 * writeExternalVideo, then build a manager and call startVideo, which plays the surface and size
 * callbacks the system would deliver. The listener records each state change into states for the
 * assertions.
 */
package com.tencent.msgame.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenManagerTest {
    /**
     * Collects every state the manager reports through the listener, in order; JUnit builds a new
     * test instance per test, so each test starts with an empty list.
     */
    private final List<Integer> states = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only onStateChange records anything; the other callbacks are empty so the interface is
     * satisfied.
     */
    private final VideoPlayListener listener = new VideoPlayListener() {
        public void onCompletion(MediaPlayer mp) { }
        public void onError(MediaPlayer mp, int what, int extra) { }
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) { }
        public void onPrepared(MediaPlayer mp) { }
        public void onStateChange(int state) { states.add(state); }
    };

    @Before
    public void setUp() {
        // Gives every data source a duration of 3000 ms, which getVideoTotalTime later reports as
        // 3.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Writes the external LauncherVideo.json override and a video whose length passes its check. */
    private void writeExternalVideo(long start, long end) throws Exception {
        // The external files folder is only read when storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = app.getExternalFilesDir("");
        File dir = new File(root, "source/LauncherVideo");
        dir.mkdirs();
        // The video is 37 bytes, and TimiVideoMD5 below is computed from that same length, 37 % 16
        // + 8 = 13, so the two values stay paired if the size is changed.
        try (FileOutputStream out = new FileOutputStream(new File(root, "splash.mp4"))) {
            out.write(new byte[37]);
        }
        JSONObject entry = new JSONObject().put("TimiVideoPath", "splash.mp4").put("TimiVideoOpeningTime", start)
                .put("TimiVideoEndingTime", end).put("TimiVideoMD5", 37 % 16 + 8);
        // Both screen-ratio keys carry the same entry, so the result doesn't depend on which one
        // the manager picks.
        String json = new JSONObject().put("SmallScreenRation", entry).put("LargeScreenRation", entry).toString();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "LauncherVideo.json"))) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    /**
     * Stands in for the system: creates the surface, idles the main looper so preparation and
     * start run, then reports a 1280x720 video so the view sizes itself by the scale mode.
     */
    private VideoSplashscreen startVideo(SplashScreenManager manager) {
        VideoSplashscreen view = (VideoSplashscreen) manager.getView();
        view.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        view.onVideoSizeChanged(null, 1280, 720);
        return view;
    }

    @Test
    public void staticSplashShowsThePlaceholderScaledByTheMode() {
        // The second argument false selects the static splash, and Fill shows as CENTER_CROP.
        SplashScreenManager manager = new SplashScreenManager(app, false, SplashScreenManager.ScaleMode.Fill, false);
        ImageView view = (ImageView) manager.getView();
        assertTrue(view instanceof StaticSplashscreen);
        assertNotNull(view.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        assertFalse(manager.IsVideoSplash());
        assertTrue(manager.getCanStopPainless());
    }

    @Test
    public void videoPlaysFromTheExternalOverrideAndFollowsTheActivity() throws Exception {
        // The window is in epoch seconds, so now - 60 to now + 60 puts the current time inside it.
        long now = System.currentTimeMillis() / 1000;
        writeExternalVideo(now - 60, now + 60);
        SplashScreenManager manager = new SplashScreenManager(app, true, SplashScreenManager.ScaleMode.Fit, false);
        manager.SetVideoPlayListener(listener);
        VideoSplashscreen view = startVideo(manager);

        assertEquals(List.of(SplashScreenManager.PLAYBACK_STARTED), states);
        assertTrue(manager.IsVideoSplash());
        assertFalse(manager.getCanStopPainless());
        // 3000 ms from the media provider, reported in whole seconds.
        assertEquals(3, manager.getVideoTotalTime());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Fit keeps the 16:9 shape: the 1280x720 video comes out as 320x180, a factor of 0.25.
        assertEquals(320, lp.width);
        assertEquals(180, lp.height);

        // One second of play, then a pause; a further second must not move the reported position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.onPause();
        int paused = manager.getVideoCurrentTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, manager.getVideoCurrentTime());
        manager.onResume();
        assertEquals(List.of(SplashScreenManager.PLAYBACK_STARTED, SplashScreenManager.PLAYBACK_PAUSE,
                SplashScreenManager.PLAYBACK_STARTED), states);

        // Three more seconds cover the remaining two of the 3000 ms clip, so the last state is
        // PLAYBACK_DONE and the splash can stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SplashScreenManager.PLAYBACK_DONE, (int) states.get(states.size() - 1));
        assertTrue(manager.getCanStopPainless());
        // After Disable the splash can still stop and the total time reads 0.
        manager.Disable();
        assertTrue(manager.getCanStopPainless());
        assertEquals(0, manager.getVideoTotalTime());
    }

    @Test
    public void expiredOverrideAndNoAssetFailsThePlayback() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The window ended a minute ago, so the override is rejected; with the last constructor
        // argument true, surface creation alone reports PLAYBACK_FAILED, with no looper idling
        // needed.
        writeExternalVideo(now - 120, now - 60);
        SplashScreenManager manager = new SplashScreenManager(app, true, SplashScreenManager.ScaleMode.Fit, true);
        manager.SetVideoPlayListener(listener);
        VideoSplashscreen view = (VideoSplashscreen) manager.getView();
        view.surfaceCreated(view.getHolder());
        assertEquals(List.of(SplashScreenManager.PLAYBACK_FAILED), states);
        assertTrue(manager.getCanStopPainless());
    }

    @Test
    public void centerAndFillLayTheVideoOutByTheMode() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        writeExternalVideo(now - 60, now + 60);
        VideoSplashscreen center = startVideo(new SplashScreenManager(app, true, SplashScreenManager.ScaleMode.Center, false));
        // Center keeps the video's own 1280x720.
        assertEquals(1280, center.getLayoutParams().width);
        assertEquals(720, center.getLayoutParams().height);
        VideoSplashscreen fill = startVideo(new SplashScreenManager(app, true, SplashScreenManager.ScaleMode.Fill, false));
        // Fill gives 835x470, still about 16:9 (835 / 470 ≈ 1.78).
        assertEquals(835, fill.getLayoutParams().width);
        assertEquals(470, fill.getLayoutParams().height);
    }
}
