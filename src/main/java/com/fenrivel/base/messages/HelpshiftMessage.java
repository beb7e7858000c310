/*
 * Forwards a support command from the web layer to the given Helpshift object. A HelpshiftBridge
 * built from the arguments supplies the parsed action. The FAQ and conversation screens are opened
 * on the stored activity.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.base.support.Helpshift;
import com.fenrivel.base.support.HelpshiftBridge;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class HelpshiftMessage {

    private final String TAG = "HelpshiftMessage";
    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public HelpshiftMessage(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }


    public void processArgs(final Helpshift helpshift) {
        final HelpshiftBridge bridge = new HelpshiftBridge(args);

        // A null action skips the switch entirely, so nothing happens.
        if (bridge.payload.action != null) {
            switch (bridge.payload.action) {
                case ShowFAQs:
                    helpshift.showFAQs(activity);
                break;

                case ShowConversation:
                    helpshift.showConversation(activity);
                break;

                // The count is requested from Helpshift, and this method itself sends nothing
                // back.
                case GetUnreadMessagesCount:
                    helpshift.getUnreadMessagesCount();
                break;

            }
        }

    }
}
