/*
 * Plays the splash video on a SurfaceView and reports its progress as PLAYBACK_* states. The
 * MediaPlayer lives only while the surface exists. surfaceCreated builds it from a downloaded
 * video named in a JSON file under the app's external files directory, or else from a bundled
 * asset picked by screen aspect. surfaceDestroyed saves the position and releases the player.
 * Playback starts only once both onPrepared and onVideoSizeChanged have fired, started by
 * whichever arrives last, and resumes from the saved position. Layout is recomputed from the
 * surface and video sizes whenever the surface size changes or the view lays out.
 */
package com.tencent.msgame.splash;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSplashscreen extends SurfaceView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, ISplashscreen, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Gates every line written through the private Log helper.
     */
    private static boolean LOG = true;
    // Width over height below which the narrower screens' video (".tab", "SmallScreenRation") is chosen.
    private static final double SCREEN_RATIO_STANDARD = 1.5238095238095237;
    private final Context mContext;
    private final SplashScreenManager.ScaleMode m_ScaleMode;
    private final SurfaceHolder mVideoHolder;
    /**
     * Optional observer that receives every state change and the forwarded completion, error, size
     * and prepared callbacks; the constructor's PLAYBACK_STARTING is emitted before one can be
     * set.
     */
    private VideoPlayListener mVideoListener;
    private MediaPlayer mMediaPlayer;
    /** The external video's stream, closed once the player holds its descriptor. */
    private FileInputStream mExternalVideoStream;
    /**
     * One of the SplashScreenManager.PLAYBACK_* codes, written only through changeState and read
     * under a lock in getCanStopPainless.
     */
    private volatile int mState;
    /**
     * Set once in the constructor; when true, the splash counts as stoppable only after the video
     * is done or has failed.
     */
    private volatile boolean mPlayToVideoEnd;
    /**
     * Video size from onVideoSizeChanged; it stays zero until a non-zero size arrives, which keeps
     * updateVideoLayout from dividing by it.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Surface size from surfaceChanged, or the display's real size if still zero when the player
     * is created; it drives both the aspect that selects the video and the layout.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    // If true, MediaPlayer is prepared asynchronously; otherwise it is
    // prepared synchronously and the UI thread may block while it prepares.
    private boolean mUseAsyncPrepare = true;
    // mSurfaceCreated is set to true once the application's surface is
    // successfully created, and is set to false when the application's
    // surface is destroyed.
    private boolean mSurfaceCreated = false;
    // mIsVideoSizeKnown is used as a flag to indicate if the input video's
    // size information (especially its width and height) is available.
    // When mIsVideoSizeKnown and mIsVideoReadyToBePlayed are both true,
    // playback is started.
    private boolean mIsVideoSizeKnown = false;
    // mIsVideoReadyToBePlayed is used as a flag to indicate if an input video
    // is ready to be played
    private boolean mIsVideoReadyToBePlayed = false;
    // Playback position in milliseconds, restored when playback restarts.
    private int curPosition = 0;
    /**
     * Selects the assets with the _New suffix instead of the plain ones.
     */
    private boolean mIsUseNewSplashVideo;


    public VideoSplashscreen(Context context, SplashScreenManager.ScaleMode s, boolean playToVideoEnd, boolean isUseNewSplashVideo) {
        super(context);
        this.changeState(SplashScreenManager.PLAYBACK_STARTING);
        this.mPlayToVideoEnd = playToVideoEnd;
        this.m_ScaleMode = s;
        this.mContext = context;
        this.mIsUseNewSplashVideo = isUseNewSplashVideo;
        this.mVideoHolder = this.getHolder();
        // Registering the callback makes the surface lifecycle drive player creation and release.
        this.mVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.mVideoHolder.addCallback(this);
        // Places the surface above the window, so the video covers the other views.
        this.setZOrderOnTop(true);
    }

    private static void Log(String value) {
        if (LOG) {
            Log.i("UnityJava", "[VideoSplashScreen] " + value);
        }

    }

    /**
     * Example: with mPlayToVideoEnd true and state PLAYBACK_PAUSE (4) this returns false; with
     * PLAYBACK_FAILED (2) it returns true, so a missing video never holds the splash.
     */
    @Override
    public boolean getCanStopPainless() {
        synchronized (this) {
            Log("getCanStopPainless mState = " + mState);
            if (mPlayToVideoEnd) {
                return this.mState == SplashScreenManager.PLAYBACK_DONE || this.mState == SplashScreenManager.PLAYBACK_FAILED;
            }
            return true;
        }
    }

    /**
     * Releases the player and reports DONE, which also makes getCanStopPainless true; the surface
     * callback stays registered, so a later surfaceCreated would build a new player.
     */
    @Override
    public void Disable() {
        if (this.mMediaPlayer != null) {
            try {
                this.mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // A player that never prepared, or that failed, can't stop; it is released all the same.
                Log("on disable stop error: " + e);
            }
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }

        this.changeState(SplashScreenManager.PLAYBACK_DONE);
        Log("on disable");
    }

    /**
     * Only a real size change re-lays out; before the surface exists only the cached size is
     * updated, and CreateVideoPlayer later uses it to pick the video.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        Log("on surfaceChanged called " + format + " " + w + "x" + h);
        if (this.mSurfaceWidth != w || this.mSurfaceHeight != h) {
            this.mSurfaceWidth = w;
            this.mSurfaceHeight = h;
            if (LOG) {
                Log("surfaceChanged mSurfaceWidth: " + mSurfaceWidth + "|mSurfaceHeight:" + mSurfaceHeight);
            }

            if (this.mSurfaceCreated) {
                this.updateVideoLayout();
            }
        }
    }

    /**
     * Clears both readiness flags so the next player waits again for its own prepare and size
     * callbacks; STARTED or PAUSE falls back to STARTING, keeping getCanStopPainless false, while
     * DONE and FAILED are kept.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log("surfaceDestroyed called");
        this.mSurfaceCreated = false;
        this.mIsVideoReadyToBePlayed = false;
        this.mIsVideoSizeKnown = false;
        if (this.mState == SplashScreenManager.PLAYBACK_STARTED || mState == SplashScreenManager.PLAYBACK_PAUSE) {
            this.changeState(SplashScreenManager.PLAYBACK_STARTING);
        }
        try {
            if (this.mMediaPlayer != null) {
                // This position is what startVideoPlayback seeks to when the recreated player
                // starts, so playback continues instead of restarting.
                curPosition = mMediaPlayer.getCurrentPosition();
                this.mMediaPlayer.stop();
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
                Log("surfaceDestroyed called curPosition = " + curPosition);
            }
        } catch (Exception e) {
            Log("surfaceDestroyed media player stop error: " + e.getMessage() + e);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log("surfaceCreated called");
        this.mSurfaceCreated = true;
        CreateVideoPlayer();
    }

    /**
     * The state becomes DONE before the listener runs, so the listener already sees
     * getCanStopPainless as true.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log("onCompletion called");
        this.changeState(SplashScreenManager.PLAYBACK_DONE);
        if (this.mVideoListener != null) {
            this.mVideoListener.onCompletion(mp);
        }
    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer goes on to call onCompletion,
     * which sets DONE; the state is never set to FAILED here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (LOG) {
            Log("onError called: what: " + what + ", extra: " + extra);
        }
        if (this.mVideoListener != null) {
            this.mVideoListener.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log("onVideoSizeChanged called " + width + "x" + height);
        if (this.mVideoListener != null) {
            this.mVideoListener.onVideoSizeChanged(mp, width, height);
        }

        // A zero dimension leaves mIsVideoSizeKnown false, so playback keeps waiting for a later
        // non-zero report.
        if (width != 0 && height != 0) {
            this.mIsVideoSizeKnown = true;
            this.mVideoWidth = width;
            this.mVideoHeight = height;
            if (this.mIsVideoReadyToBePlayed) {
                this.startVideoPlayback();
            }
        } else {
            Log("invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    /**
     * Mirror of onVideoSizeChanged, so whichever of the two arrives second starts playback; here
     * the listener is told only after that start.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log("onPrepared called");
        this.mIsVideoReadyToBePlayed = true;
        if (this.mIsVideoSizeKnown) {
            this.startVideoPlayback();
        }
        if (this.mVideoListener != null) {
            this.mVideoListener.onPrepared(mp);
        }
    }


    /**
     * Returns null instead of throwing, which lets CreateVideoPlayer fall through to the next
     * candidate asset.
     */
    private AssetFileDescriptor getFileAssetOnPath(String path) {
        AssetFileDescriptor fileDescriptor;
        try {
            fileDescriptor = this.mContext.getAssets().openFd(path);
        } catch (IOException e) {
            Log("exception on open file: " + e.getMessage() + e + ",path = " + path);
            fileDescriptor = null;
        }

        return fileDescriptor;
    }

    /**
     * Returns null, sending the caller to the bundled assets, when storage isn't mounted writable,
     * the JSON is absent, unreadable or lacks a key, the current time is outside the window, the
     * file is missing, or its check value doesn't match. On success the open stream is kept in
     * mExternalVideoStream so the returned descriptor stays valid until the caller hands it to the
     * player.
     */
    private FileDescriptor getExternalFileDescriptor(float frameAspect){
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return null;
            }

            File jsonPath = new File(this.mContext.getExternalFilesDir(""), "source/LauncherVideo/LauncherVideo.json");
            if (!jsonPath.exists()){
                return null;
            }
            final FileInputStream fis = new FileInputStream(jsonPath);
            final byte[] buff = new byte[fis.available()];
            fis.read(buff);
            fis.close();
            String jsonString = new String(buff, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject scalingObject;
            // Uses the same threshold as the asset choice: a 1080x1920 portrait surface has aspect
            // 0.5625 and reads the SmallScreenRation entry.
            if (frameAspect < SCREEN_RATIO_STANDARD)
                {scalingObject = jsonObject.getJSONObject("SmallScreenRation");}
            else
                {scalingObject = jsonObject.getJSONObject("LargeScreenRation");}
            String fileName = scalingObject.getString("TimiVideoPath");
            long startTime = scalingObject.getLong("TimiVideoOpeningTime");
            long endTime = scalingObject.getLong("TimiVideoEndingTime");
            int md5 = scalingObject.getInt("TimiVideoMD5");

            // Seconds since the epoch, compared with TimiVideoOpeningTime and TimiVideoEndingTime,
            // both ends inclusive.
            long curTime = System.currentTimeMillis() / 1000;
            File videoPath = new File(this.mContext.getExternalFilesDir(""), fileName);
            if (curTime >= startTime && curTime <= endTime && videoPath.exists()){
                // The check value is the file length modulo 16 plus 8, always between 8 and 23;
                // for example, a 1,000,003-byte file gives 3 + 8 = 11.
                int curMD5 = (int) (videoPath.length() % 16 + 8);
                if (md5 == curMD5){
                    FileInputStream videoFileInputStream = new FileInputStream(videoPath);
                    mExternalVideoStream = videoFileInputStream;
                    return videoFileInputStream.getFD();
                }else {
                    Log("[ReplaceSplashVideo] video file exist but md5 failed. targetMD5: "+ md5 + " curMD5: "+curMD5);
                }
            }


        } catch (IOException | JSONException e) {
            Log("Failed to read video file from an external directory.: " + e.getMessage() + e);
        }
        return null;

    }

    /**
     * Any failure, including a missing asset or a prepare error, releases the player and reports
     * FAILED instead of throwing into the surface callback.
     */
    private void CreateVideoPlayer() {
        try {
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setDisplay(this.mVideoHolder);
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            updateCachedSurfaceSizeIfNeeded();
            
            // Width over height, so on any portrait surface it is below 1 and the narrower video
            // is always tried first.
            float frameAspect = 1.0f * mSurfaceWidth / mSurfaceHeight;
    
            if (LOG) {
                Log("surfaceChanged mSurfaceWidth: " + mSurfaceWidth + ", mSurfaceHeight:" + mSurfaceHeight + ", frameAspect:" + frameAspect);
            }

            FileDescriptor externalFileDescriptor = getExternalFileDescriptor(frameAspect);
            if (externalFileDescriptor != null){
                mMediaPlayer.setDataSource(externalFileDescriptor);
                mExternalVideoStream.close();
            }else {
                AssetFileDescriptor fileDescriptor = null;
                if (mIsUseNewSplashVideo) {//是否用新版闪屏视频
                    // narrower aspect ratio
                    if (frameAspect < SCREEN_RATIO_STANDARD) {
                        fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.tab_New.mp4");
                        if (fileDescriptor == null) {
                            fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.tab_New.webm");
                        }
                        Log("using Videos/Video_Splash.tab");
                    }
                    // others
                    if (fileDescriptor == null) {
                        // Also reached when neither narrower file exists, so the standard video is
                        // the fallback on narrow screens too.
                        fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash_New.mp4");
                        if (fileDescriptor == null) {
                            fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash_New.webm");
                        }
                        Log("using Videos/Video_Splash");
                    }
                } else {
                    // Same order without the _New suffix: narrower mp4, narrower webm, standard
                    // mp4, standard webm; the first one that opens wins.
                    if (frameAspect < SCREEN_RATIO_STANDARD) {
                        fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.tab.mp4");
                        if (fileDescriptor == null) {
                            fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.tab.webm");
                        }
                        Log("using Videos/Video_Splash.tab");
                    }

                    if (fileDescriptor == null) {
                        fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.mp4");
                        if (fileDescriptor == null) {
                            fileDescriptor = this.getFileAssetOnPath("Videos/Video_Splash.webm");
                        }
                        Log("using Videos/Video_Splash");
                    }
                }

                if (fileDescriptor == null) {
                    Log("error create media player: file not exist");
                    this.mMediaPlayer.release();
                    this.mMediaPlayer = null;
                    this.changeState(SplashScreenManager.PLAYBACK_FAILED);
                    return;
                }

                // The offset and declared length limit playback to this asset's bytes within the
                // package file, after which the descriptor can be closed.
                this.mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                fileDescriptor.close();
            }
            // The listeners are attached before preparing so that no prepare or size callback is
            // missed.
            this.mMediaPlayer.setOnCompletionListener(this);
            this.mMediaPlayer.setOnErrorListener(this);
            this.mMediaPlayer.setOnPreparedListener(this);
            this.mMediaPlayer.setOnBufferingUpdateListener(this);
            this.mMediaPlayer.setOnVideoSizeChangedListener(this);
   
            if (this.mUseAsyncPrepare) {
                this.mMediaPlayer.prepareAsync();
            } else {
                // The synchronous path sets both flags itself, as if both callbacks had fired, and
                // starts at once.
                this.mMediaPlayer.prepare();
                this.mIsVideoReadyToBePlayed = true;
                this.mIsVideoSizeKnown = true;
                this.startVideoPlayback();
            }
        } catch (Exception e) {
            Log("error create media player: " + e.getMessage() + e);
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
            this.changeState(SplashScreenManager.PLAYBACK_FAILED);
        }
    }

    protected void updateCachedSurfaceSizeIfNeeded() {
        // Falls back to the display's real size while the surface size is still unknown.
        if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();

            // The real size includes system decoration areas, so it can be larger than the surface
            // actually granted.
            display.getRealSize(size);

            mSurfaceWidth = size.x;
            mSurfaceHeight = size.y;

            if (LOG) {
                Log("updateCachedSurfaceSizeIfNeeded: SurfaceHeight = " + mSurfaceWidth + "; SurfaceHeight = " + mSurfaceHeight);
            }

        }
    }

    /**
     * Sizes the view as a centred child of a FrameLayout. Example with a 2400x1080 surface (aspect
     * 2.22) and a 1920x1080 video (1.78): Fit sees the frame as wider, keeps height 1080 and sets
     * width to about 1920, leaving bars at the sides. Fill keeps width 2400 and sets height to
     * 2400 / 1.78 = 1350, overflowing vertically. Center and None use the video's own size.
     */
    protected void updateVideoLayout() {
        Log("updateVideoLayout");
        if (mMediaPlayer != null && mVideoWidth != 0 && mVideoHeight != 0) {
            updateCachedSurfaceSizeIfNeeded();

            int frameWidth = mSurfaceWidth;
            int frameHeight = mSurfaceHeight;
            float frameAspect = 1.0f * mSurfaceWidth / mSurfaceHeight;
            float videoAspect = 1.0f * mVideoWidth / mVideoHeight;

            Log("updateVideoLayout: scalemode = " + m_ScaleMode + "; surfaceWidth = " + mSurfaceWidth + "; surfaceHeight = " + mSurfaceHeight
                    + ",VideoWidth = " + mVideoWidth + "; VideoHeight = " + mVideoHeight);

            switch (m_ScaleMode) {
                case Center:
                case None:
                    frameWidth = mVideoWidth;
                    frameHeight = mVideoHeight;
                    break;
                case Fit:
                    if (frameAspect > videoAspect) {
                        frameWidth = (int) (frameHeight * videoAspect);
                    } else {
                        frameHeight = (int) (frameWidth / videoAspect);
                    }
                    break;
                case Fill:
                    if (frameAspect < videoAspect) {
                        frameWidth = (int) (frameHeight * videoAspect);
                    } else {
                        frameHeight = (int) (frameWidth / videoAspect);
                    }
                    break;
            }
            Log("updateVideoLayout: frameWidth = " + frameWidth + "; frameHeight = " + frameHeight);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER);
            this.setLayoutParams(lp);
        }
    }

    /**
     * A null player reports FAILED, and an already playing one only reports STARTED, so a second
     * trigger never restarts it; otherwise it lays out, seeks to curPosition (0 on first run) and
     * starts.
     */
    private void startVideoPlayback() {
        Log("onstartVideoPlayback");
        if (this.mMediaPlayer == null) {
            this.changeState(SplashScreenManager.PLAYBACK_FAILED);
        } else {
            if (mMediaPlayer.isPlaying()) {
                this.changeState(SplashScreenManager.PLAYBACK_STARTED);
            } else {
                Log("onrealStartVideoPlayback");
                this.updateVideoLayout();
                this.mMediaPlayer.seekTo(curPosition);
                this.mMediaPlayer.start();
                this.changeState(SplashScreenManager.PLAYBACK_STARTED);
            }
        }
    }

    /**
     * Every change passes through here so the listener sees each one, including repeats of the
     * same state.
     */
    private void changeState(int state) {
        Log("state changed from " + this.mState + " to " + state);
        this.mState = state;
        if (this.mVideoListener != null) {
            this.mVideoListener.onStateChange(state);
        }
    }

    /**
     * Recomputes the layout params on every layout pass once the surface exists.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.mSurfaceCreated) {
            this.updateVideoLayout();
        }
    }

    public void SetVideoPlayListener(VideoPlayListener videoListener) {
        mVideoListener = videoListener;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log("onBufferingUpdate " + percent);
    }

    /**
     * Only a playing player pauses, and it switches to PAUSE, the one state onResume acts on.
     */
    @Override
    public void onPause() {
        Log("VideoSplashscreen onPause");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            changeState(SplashScreenManager.PLAYBACK_PAUSE);
            curPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            Log("VideoSplashscreen onPause action");
        }
    }

    /**
     * Restarts from the position saved in onPause; a player in any other state is left alone.
     */
    @Override
    public void onResume() {
        Log("VideoSplashscreen onResume");
        if (mMediaPlayer != null && mState == SplashScreenManager.PLAYBACK_PAUSE) {
            mMediaPlayer.seekTo(curPosition);
            mMediaPlayer.start();
            changeState(SplashScreenManager.PLAYBACK_STARTED);
            Log("VideoSplashscreen onResume action");
        }
    }

    @Override
    public int getCurrentTime() {
        Log("VideoSplashscreen getCurrentTime");
        if (mMediaPlayer != null) {
            // Milliseconds truncated to whole seconds, so 2,999 ms gives 2.
            int currentTime = mMediaPlayer.getCurrentPosition() / 1000;
            Log("VideoSplashscreen getCurrentTime currentTime = " + currentTime);
            return currentTime;
        } else {
            return 0;
        }
    }

    /**
     * Reads the duration only after onPrepared, or the synchronous prepare, has set the flag;
     * before that, and after surfaceDestroyed clears it, the result is 0.
     */
    @Override
    public int getVideoTotalTime() {
        Log("VideoSplashscreen getVideoTotalTime");
        int totalTime;
        if (mMediaPlayer != null) {
            Log("VideoSplashscreen getVideoTotalTime mIsVideoReadyToBePlayed = " + mIsVideoReadyToBePlayed);
            if (mIsVideoReadyToBePlayed) {
                totalTime = mMediaPlayer.getDuration() / 1000;
                Log("VideoSplashscreen getVideoTotalTime duration = " + totalTime);
                return totalTime;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public View getView(){
        return this;
    }


}
