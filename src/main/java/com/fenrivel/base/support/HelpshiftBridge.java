/*
 * Turns a Cordova argument array into a HelpshiftBridgePayload. It reads the action string from
 * the first object and maps it to a HelpshiftBridgeAction. Parsing happens in the constructor, so
 * the payload is ready once construction returns.
 */
package com.fenrivel.base.support;

import com.fenrivel.utils.console.Console;

import org.json.JSONArray;

public class HelpshiftBridge {

    private final String TAG = "HelpshiftBridge";

    public HelpshiftBridgePayload payload;

    public HelpshiftBridge(JSONArray args) {

        this.payload = new HelpshiftBridgePayload();
        processArgs(args);
    }

    private void processArgs(JSONArray args) {

        try {

            // Unknown names and unreadable arguments are only logged and leave payload.action
            // null, which callers must handle.
            String action = args.getJSONObject(0).getString("action");

            switch (action) {

                case "showFAQs":

                    this.payload.action = HelpshiftBridgeAction.ShowFAQs;
                    break;

                case "showConversation":

                    this.payload.action = HelpshiftBridgeAction.ShowConversation;
                    break;

                case "getUnreadMessagesCount":

                    this.payload.action = HelpshiftBridgeAction.GetUnreadMessagesCount;
                    break;

                default:

                    Console.log(TAG, "Received unknown action");
            }
        }
        catch (Exception e) {

            Console.log(TAG, "Some or all of the arguments failed to process properly!");
        }
    }
}
