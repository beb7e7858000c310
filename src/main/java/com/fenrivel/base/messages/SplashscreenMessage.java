/*
 * Shows or hides the in-game splash in response to an action string from the web layer. Show sets
 * UIActivity.keepWebviewRunning and hands the splash the webview's view, unless the
 * LOTTIE_ON_SPLASH resource flag is set. Hide clears the flag and hides the splash.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fenrivel.base.R;
import com.fenrivel.base.activities.InGameSplash;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.utils.console.Console;

import org.apache.cordova.CordovaWebView;

public class SplashscreenMessage {

    private final String TAG = "SplashscreenMessage";
    private Activity activity;

    public SplashscreenMessage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Actions other than "show" and "hide" are logged and ignored. A null action would throw
     * NullPointerException from the String switch.
     */
    public void processArgs(final String action, final CordovaWebView cordovaWebView) {

        switch (action) {
            case "show":
                // The flag is set before show and cleared before hide, so it is already in its new
                // state while the splash changes.
                UIActivity.keepWebviewRunning = true;
                if(activity.getResources().getBoolean(R.bool.LOTTIE_ON_SPLASH))
                {
                    // When R.bool.LOTTIE_ON_SPLASH is true, no webview view is handed to the
                    // splash.
                    InGameSplash.getInstance().show(activity, activity, null);
                }
                else {
                    InGameSplash.getInstance().show(activity, activity, cordovaWebView.getView());
                }
                
                break;
            case "hide":
                UIActivity.keepWebviewRunning = false;
                InGameSplash.getInstance().hide(activity, activity);
                if(activity.getResources().getBoolean(R.bool.LOTTIE_ON_SPLASH))
                {
                    // The orientation lock is released on hide only in LOTTIE_ON_SPLASH mode.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;
            default:
                Console.log(TAG, "Unknown splash action");
        }

    }
}
