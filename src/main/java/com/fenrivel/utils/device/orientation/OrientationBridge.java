/*
 * Turns the first argument of a Cordova call into an orientation action on a payload, and keeps
 * the callback context for later replies. The constructor creates the payload, stores the callback
 * and then parses the arguments, so the payload exists before processArgs writes to it. An
 * unrecognised string or a failed read leaves action null and is only logged.
 */
package com.fenrivel.utils.device.orientation;

import com.fenrivel.utils.console.Console;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class OrientationBridge {

    //Globals
    public  CallbackContext mCallbackContext;
    /**
     * Created fresh for each bridge; action is only set when the first argument matches one of the
     * three known strings.
     */
    public  OrientationBridgePayload payload                    = null;

    //Constants
    private final   String  TAG                                 = "OrientationBridge";

    public OrientationBridge(JSONArray args, CallbackContext callbackContext){
        this.payload                    = new OrientationBridgePayload();
        this.mCallbackContext           = callbackContext;

        this.processArgs(args);
    }

//##########################################################################################################
// INITIALIZATION METHODS
//##########################################################################################################
//Required method to process arguments
    private void processArgs(JSONArray args) {
        try {
            // getString(0) throws when args is empty, which the catch below turns into a log line;
            // matching is case-sensitive, so "Landscape" falls to the default branch.
            switch (args.getString(0)) {
                case "landscape":
                    this.payload.action = OrientationBridgeAction.LANDSCAPE;
                    break;
                case "portrait":
                    this.payload.action = OrientationBridgeAction.PORTRAIT;
                    break;
                case "all":
                    this.payload.action = OrientationBridgeAction.ALL;
                    break;
                default:
                    // Unknown values leave payload.action at null.
                    Console.log(this.TAG, "Received unknown orientation");
                    break;
            }
        } catch (Exception e) {
            Console.log(this.TAG, "Some or all of the arguments failed to process properly!");
        }
    }


}
