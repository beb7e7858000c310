// Stand-in for Twitter Kit's sign-in client: authorize opens the sign-in screen (OAuthActivity) for
// a result with the app's consumer key; the host forwards the result to onActivityResult, which ends
// the authorization in progress (one for the whole process, whichever client started it): success
// with the new active session, or failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private static Callback<TwitterSession> inProgress;

    private final TwitterCore core;

    public TwitterAuthClient() {
        core = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (core.getConsumerKey().isEmpty()) {
            callback.failure(new TwitterException("Authorization failed: no consumer key"));
            return;
        }
        // A second authorize replaces the pending callback here, while Twitter Kit fails the new
        // call with an already-in-progress error.
        inProgress = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class).putExtra(OAuthActivity.CONSUMER_KEY, core.getConsumerKey()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || inProgress == null) {
            return;
        }
        Callback<TwitterSession> callback = inProgress;
        inProgress = null;
        if (resultCode == Activity.RESULT_OK) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            core.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
