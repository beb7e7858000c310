/*
 * Asks the user to rate the app, preferring Google Play's in-app review and falling back to the
 * store listing. On Lollipop and newer it requests a ReviewInfo and launches the review flow. If
 * that request fails, or on older versions, it redirects to the Play Store. The callback gets
 * success as soon as the request is started, without waiting for either path.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class RateMessage {

    private final String TAG = "RateMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public RateMessage(Activity activity, Context context, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.context = context;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    public void processArgs() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ReviewManager manager = ReviewManagerFactory.create(context);
            // The request completes asynchronously, so the success call at the end of the method
            // runs before this listener does.
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });

                } else {
                    // A failed review request falls back to the store page.
                    redirect();
                }
            });
        } else {
            redirect();
        }
        callbackContext.success();
    }

    /**
     * Tries the market scheme first. If no activity can handle it, the catch opens the web store
     * page for the same package name instead.
     */
    private void redirect() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
