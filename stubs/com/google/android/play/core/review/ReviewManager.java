// Stand-in for Play Core in-app review (the Play Store, a device service). Play grants a review
// flow unless a run or test sets the system property playreview.fail=true (the request then fails,
// as it does without the Play Store). The review itself is Play's screen: its launch is only
// recorded here, in this process, where a test may read it, and it reports done.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static volatile int launchedFlows;

    public Task<ReviewInfo> requestReviewFlow() {
        if (Boolean.getBoolean("playreview.fail")) {
            return new Task<>(null, new IllegalStateException("Play Store not available"));
        }
        return new Task<>(new ReviewInfo(), null);
    }

    /**
     * The returned task is already complete, while Play's completes only once its review flow has
     * ended.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedFlows++;
        Log.i("ReviewManager", "review flow launched over " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
