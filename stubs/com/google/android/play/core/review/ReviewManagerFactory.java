package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play's in-app review (an app-store service; none is here). A review flow is
 * granted and "launched" at once, without a screen; the flows launched are counted.
 */
public class ReviewManagerFactory {
    public static int launched;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched++;
                return new Task<>(null);
            }
        };
    }
}
