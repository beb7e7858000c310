/*
 * Passes a voice recording request from the web layer on to a VoiceMessageManager. processArgs
 * reads "action" and the optional "type" and "durationLimitSeconds" from args[0]. It sets the
 * manager's recording type and then shows or hides the recorder on the given view. Any exception,
 * such as a missing "action", is sent as the callback's error.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.view.View;

import com.fenrivel.base.voicerecorder.VoiceMessageManager;
import com.fenrivel.base.voicerecorder.enums.EVoiceTypes;
import com.fenrivel.utils.console.Console;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class VoiceMessage {

    private final String TAG = VoiceMessage.class.getSimpleName();

    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public VoiceMessage(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    public void processArgs(VoiceMessageManager voiceMessageManager, View view) {
        try {
            String action = this.args.getJSONObject(0).getString("action");

            Console.log(TAG, "VoiceMessage -> " + action);

            String type = "";
            // If no limit is given it stays at 0 seconds, which converts to 0 ms. A limit of 30
            // becomes 30000 ms, and show receives both values.
            long durationLimitSeconds = 0;

            if (this.args.getJSONObject(0).has("type"))
                type = this.args.getJSONObject(0).getString("type");

            if (this.args.getJSONObject(0).has("durationLimitSeconds"))
                durationLimitSeconds = this.args.getJSONObject(0).getLong("durationLimitSeconds");

            long durationLimitMillis = TimeUnit.SECONDS.toMillis(durationLimitSeconds);

            // An absent or unrecognised type leaves voiceMessageManager.currentType as it was.
            switch (type) {
                case "manual":
                    voiceMessageManager.currentType = EVoiceTypes.InChat;
                    break;
                case "auto":
                    voiceMessageManager.currentType = EVoiceTypes.InGame;
                    break;
                default:
                    break;
            }

            // An action other than "show" or "hide" does nothing and leaves the callback
            // unanswered, even though a "type" in the same request has already been applied.
            switch (action) {
                case "show":
                    voiceMessageManager.show(durationLimitSeconds, durationLimitMillis, this.callbackContext, view);
                    break;
                case "hide":
                    voiceMessageManager.hide(this.callbackContext, view);
                    break;
            }
        } catch (Exception e) {
            callbackContext.error(e.getLocalizedMessage());
        }
    }
}
