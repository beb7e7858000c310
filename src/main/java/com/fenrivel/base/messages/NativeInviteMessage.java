/*
 * Opens a native share for an invite message as soon as the object is constructed. The text
 * defaults to a localized string formatted with the current user's name. It is replaced by the
 * first argument's text when that is present, and an optional scheme is passed on to
 * Share.content.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.R;
import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.social.Share;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class NativeInviteMessage {

    private final String TAG = "NativeInviteMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public NativeInviteMessage(Context context, Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;

        processArgs();
    }

    private void processArgs() {
        // The default is built before the argument check, so CurrentUser.shared.data.profile must
        // be set even when a text argument is given.
        String inviteMessage = String.format(activity.getResources().getString(R.string.native_invite_text), CurrentUser.shared.data.profile.username);

        // inviteMessage
        try {
            inviteMessage = args.getJSONObject(0).getString("text");
        } catch (Exception e) {
            Console.log(TAG, "Missing invite text parameter. Will use the default one");
        }

        // scheme
        try {
            // If the scheme lookup or the share with a scheme throws, the catch shares again
            // without a scheme. A share that fails can therefore be attempted twice.
            String scheme = args.getJSONObject(0).getString("scheme");
            Share.content(inviteMessage, scheme, activity);

        } catch (Exception e) {
            Console.log(TAG, "Missing scheme parameter. Will use the share sheet");
            Share.content(inviteMessage, null, activity);
        }
    }
}
