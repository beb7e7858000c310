/*
 * Wraps Twitter SDK sign-in for a Cordova caller. login starts authorization and answers the
 * CallbackContext with the session's token, secret, user id and user name, or with the SDK's error
 * message. The host activity must pass its activity results to onActivityResult, because the auth
 * client receives the sign-in outcome there. logout clears the SDK's active session.
 */
package com.fenrivel.base.social;

import android.app.Activity;
import android.content.Intent;

import com.fenrivel.utils.console.Console;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class TwitterConnect {

    /**
     * Created when the class loads, so every caller that goes through this field shares one auth
     * client.
     */
    public static TwitterConnect sharedInstance = new TwitterConnect();

    private final String TAG = "TwitterConnect";

    private TwitterAuthClient mTwitterAuthClient;

    public TwitterConnect() {
        mTwitterAuthClient = new TwitterAuthClient();
    }

    public void login(final Activity activity, final CallbackContext callbackContext) {

        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {

                try {

                    JSONObject userObj = new JSONObject();
                    userObj.put("accessToken", result.data.getAuthToken().token);
                    userObj.put("accessTokenSecret", result.data.getAuthToken().secret);
                    // The numeric user id is sent as a string, so 12345 becomes "12345".
                    userObj.put("twitterUserId", String.valueOf(result.data.getUserId()));
                    userObj.put("twitterUserName", result.data.getUserName());
                    callbackContext.success(userObj);
                }
                catch (Exception e) {

                    // If building the object fails, only a log line is written, and the callback
                    // context gets neither success nor error.
                    Console.log(TAG, "Failed to create callback object: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void failure(TwitterException e) {

                callbackContext.error(e.getLocalizedMessage());
                Console.log(TAG, "Failed to login: " + e.getLocalizedMessage());
            }
        });
    }

    public void logout() {

        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The authorize callback in login is driven by this result, so this must be called from
        // the activity's own onActivityResult.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
    }
}
