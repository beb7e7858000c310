/*
 * Applies an orientation request from the web layer to the activity. An OrientationBridge parses
 * the arguments into an action of LANDSCAPE, PORTRAIT or ALL, and a null action does nothing.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.fenrivel.utils.device.orientation.OrientationBridge;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class OrientationMessage {

    private final String TAG = "OrientationMessage";
    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public OrientationMessage(Activity activity,  CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    public void processArgs() {

        final OrientationBridge bridge = new OrientationBridge(args, callbackContext);
        // Stays 0 unless an action is present, in which case it is overwritten with the current
        // configuration orientation.
        int orientation = 0;

        if (bridge.payload.action != null) {
            orientation = activity.getResources().getConfiguration().orientation;
            switch (bridge.payload.action) {
                case LANDSCAPE:
                    // The request is skipped when the screen is already in the target orientation.
                    // For example, a LANDSCAPE action while landscape leaves the requested
                    // orientation, including any earlier lock, unchanged.
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                break;
                case PORTRAIT:
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                break;
                case ALL:
                    // ALL always resets to unspecified, releasing any lock set by an earlier
                    // LANDSCAPE or PORTRAIT action.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
        }
    }

}
