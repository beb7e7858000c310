/*
 * Runs setup after login when the web layer passes in the user's session. processArgs must be
 * called with a Helpshift wrapper; the constructor only stores its inputs. processArgs stores the
 * user data through CurrentUserBridge and then hands the device push token to several services
 * once Firebase supplies it. It also handles an opened push notification, sends an attribution
 * request and calls login on the wrapper.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.attribution.AdjustAttribution;
import com.fenrivel.base.models.users.CurrentUserBridge;
import com.fenrivel.base.support.Helpshift;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.UserPrefs;
import com.fenrivel.utils.notifications.NotificationManagement;
import com.fenrivel.utils.notifications.PushNotificationManagement;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Core;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class UserMessage {

    private final String TAG = UserMessage.class.getSimpleName();

    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public UserMessage(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    public void processArgs(Helpshift helpshift) {
        UserPrefs userPrefs = new UserPrefs(activity);
        // Building the bridge parses args and saves the auth token straight away, so when parsing
        // succeeds, the token check on the log line below sees the value just stored.
        CurrentUserBridge userBridge = new CurrentUserBridge(userPrefs, this.args, this.callbackContext);

        PushNotificationManagement pushNotificationManagement = new PushNotificationManagement(activity);
        NotificationManagement notificationManagement = new NotificationManagement(activity);

        Console.log(TAG, "Authorization Token present: " + (userPrefs.getAuthToken() != null));

        // The token lookup is asynchronous: the listener runs after this method has returned, and
        // only if the lookup succeeds.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String devicePushToken = instanceIdResult.getToken();
            Console.log(TAG, "DevicePushToken: " + devicePushToken);

            pushNotificationManagement.sendRegistrationToServer(devicePushToken);
            pushNotificationManagement.sendRegistrationToDeltaDNA(devicePushToken);
            Core.registerDeviceToken(activity, devicePushToken);

            Adjust.setPushToken(devicePushToken, activity);
        });

        notificationManagement.handleDeltaPushNotificationOpen();

        AdjustAttribution.sendDeltaAttributionRequest(activity);

        helpshift.login();

        // The stored flag is cleared straight away, so keepWebviewRunning is set only on a call
        // that finds the flag still true.
        if (userPrefs.getFirstTimeLaunch()) {
            userPrefs.setFirstTimeLaunch(false);
            UIActivity.keepWebviewRunning = true;
        }
    }
}
