/*
 * Shows a fixed splash image as an ImageView, choosing its scale type from the manager's scale
 * mode.
 */
package com.tencent.msgame.splash;

import android.content.Context;
import android.widget.ImageView;

import vng.com.gtsdk.R;

// The static splash: the splash_static image, scaled as VideoSplashscreen scales its video.
public class StaticSplashscreen extends ImageView {

    public StaticSplashscreen(Context context, SplashScreenManager.ScaleMode s) {
        super(context);
        setImageResource(R.drawable.splash_static);
        // Fit shows the whole image letterboxed, Fill covers the view and crops the overflow, and
        // any other mode centers the image unscaled.
        switch (s) {
            case Fit:
                setScaleType(ScaleType.FIT_CENTER);
                break;
            case Fill:
                setScaleType(ScaleType.CENTER_CROP);
                break;
            default:
                setScaleType(ScaleType.CENTER);
                break;
        }
    }

    /**
     * Always true for the still image.
     */
    public boolean getCanStopPainless() {
        return true;
    }
}
