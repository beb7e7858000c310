/*
 * Signs the user out of the current-user store, Google, Twitter, Facebook and Helpshift in a
 * single call. It also cancels one scheduled local notification.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.base.social.TwitterConnect;
import com.fenrivel.base.support.Helpshift;
import com.fenrivel.utils.notifications.NotificationManagement;
import com.fenrivel.utils.social.FacebookConnect;
import com.fenrivel.utils.social.GoogleConnect;

import org.apache.cordova.CallbackContext;

public class LogoutMessage {

    private final String TAG = "LogoutMessage";
    private Activity activity;
    private CallbackContext callbackContext;

    public LogoutMessage(Activity activity, CallbackContext callbackContext) {
        this.activity = activity;
        this.callbackContext = callbackContext;
    }

    public void processArgs(final Helpshift helpshift, final FacebookConnect facebookConnect) {
        // Shared singletons handle the first three logouts, while the Facebook and Helpshift
        // instances are supplied by the caller.
        CurrentUser.shared.logout();
        GoogleConnect.shared.logout();
        TwitterConnect.sharedInstance.logout();

        NotificationManagement notificationManagement = new NotificationManagement(activity);
        // Cancels the local notification held under id 100, through a NotificationManagement
        // created on the stored activity.
        notificationManagement.cancelLocalNotification(100);

        // Facebook Logout
        facebookConnect.logout();

        // Helpshift Logout
        helpshift.logout();
    }
}
