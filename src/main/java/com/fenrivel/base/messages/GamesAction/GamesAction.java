/*
 * Answers a Cordova plugin request whose first argument is an object with an "action" key. The
 * constructor stores its inputs and dispatches at once, so the callback is answered, or left
 * unanswered, while the object is still being built.
 */
package com.fenrivel.base.messages.GamesAction;

import android.app.Activity;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class GamesAction {

    private final String TAG = GamesAction.class.getSimpleName();

    private Context context;
    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public GamesAction(Context context, Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;

        processArgs();
    }

    private void processArgs() {
        try {
            // If args[0] or its "action" is missing, the getter throws, and the catch below sends
            // that exception's message as the error.
            JSONObject request = this.args.getJSONObject(0);
            String action = request.getString("action");

            switch (action) {
                case "download":
                    // For "download" the callback's error gets an object holding only the
                    // request's "id"; a request with no "id" throws and is reported by the catch.
                    JSONObject data = new JSONObject();
                    data.put("id", request.get("id"));
                    this.callbackContext.error(data);
                    break;
                // For "cancel" nothing is sent, so the callback gets no answer.
                case "cancel":
                    break;
                default:
                    this.callbackContext.error("Unknown action received");
                    break;
            }
        } catch (Exception e) {
            this.callbackContext.error(e.getLocalizedMessage());
        }
    }
}
