/*
 * Turns a level-up report from the web layer into an Adjust event. Constructing the object runs
 * the processing at once, reading levelUp from the first argument object.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenrivel.base.attribution.AdjustEventName;
import com.fenrivel.utils.console.Console;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class EventMessage {

    private final String TAG = "EventMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public EventMessage(Context context, Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;

        processArgs();
    }

    public void processArgs()  {

        try {
            // A missing first object or levelUp key throws, and the catch below logs it.
            String levelUp = args.getJSONObject(0).getString("levelUp");

            // Only the value "5" maps to an event, LEVEL_5, whose token is resolved through the
            // stored context. Every other level is ignored.
            switch(levelUp) {

                case "5":
                    String eventToken = AdjustEventName.LEVEL_5.token(context);
                    AdjustEvent event = new AdjustEvent(eventToken);
                    Adjust.trackEvent(event);
                break;
            }

        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }
    }
}
