/*
 * Handles a Twitter command from the web layer as soon as the object is constructed, using a new
 * TwitterConnect for each message. Only "login" is supported, and it hands the activity and
 * callback context to TwitterConnect.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.social.TwitterConnect;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class TwitterMessage {

    private final String TAG = "TwitterMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public TwitterMessage(Context context, Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;

        processArgs();
    }

    private void processArgs()  {
        final TwitterConnect twitterConnect = new TwitterConnect();

        try {
            // A missing first object or action key throws, and the catch reports its message as
            // the callback error.
            String action = args.getJSONObject(0).getString("action");

            switch(action) {
                case "login":
                    twitterConnect.login(activity, callbackContext);
                    break;
                default:
                    // Any other action is rejected with an error reply.
                    callbackContext.error("Unknown action received");
            }
        } catch(Exception e) {
            callbackContext.error(e.getLocalizedMessage());
        }
    }
}
