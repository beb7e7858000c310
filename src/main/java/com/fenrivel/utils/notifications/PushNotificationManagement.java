/*
 * Sends a Firebase push token to two places: the app's own server through UpdatePushTokenRequest,
 * and DeltaDNA as a notificationServices event. The two methods are independent and both ignore a
 * null or empty token. Outcomes are only logged; nothing is returned to the caller.
 */
package com.fenrivel.utils.notifications;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventName;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequest;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.params.DeltaEventNotificationServicesParams;
import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.base.requests.push.UpdatePushTokenRequest;
import com.fenrivel.utils.console.Console;

import java.net.HttpURLConnection;

public class PushNotificationManagement {

    private final String TAG = "PushNotification";

    private Context context;

    public PushNotificationManagement(@NonNull Context context) {
        this.context = context;
    }

    public void sendRegistrationToServer(String token) {


        // An empty token would register nothing useful, so the call stops before any request is
        // built.
        if (token == null || token.isEmpty()) {
            return;
        }

        Console.log(TAG, "Sending Firebase push token to server");

        Uri.Builder builder = new Uri.Builder();

        // The token travels as the pushToken query parameter, and the request receives the builder
        // as is.
        builder.appendQueryParameter("pushToken", token);

        UpdatePushTokenRequest request = new UpdatePushTokenRequest((code, response, error) -> {

            if (error == null) {
                // Both 200 and 204 count as success; any other status is logged as a failed
                // update.
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                    Console.log(TAG, "Push token sent successfully to the server");
                } else {
                    Console.log(TAG, "Push token failed to update on the server");
                }
            } else {
                // A non-null error means the request failed before a status could be trusted, so
                // the code is ignored in that case.
                Console.log(TAG, "Error while updating push token: " + error.toString());
            }

        }, context ,builder);

        // execute starts the request after the callback is attached, and the result arrives only
        // through that callback.
        request.execute();

    }

    public void sendRegistrationToDeltaDNA(String token) {

        if (token == null || token.isEmpty()) {
            return;
        }

        Console.log(TAG, "Sending Firebase push token to DeltaDNA");

        DeltaEventNotificationServicesParams parameters = new DeltaEventNotificationServicesParams(token);

        // The event carries the token in its parameters and takes the session and user ids from
        // CurrentUser.shared.
        DeltaEvent deltaEvent = new DeltaEvent(DeltaEventName.notificationServices, parameters, null, null, CurrentUser.shared.data.analytics.sessionId, CurrentUser.shared.data.analytics.userId);

        DeltaEventRequest request = new DeltaEventRequest();

        request.send(context, DeltaEventRequestMethod.POST, deltaEvent);
    }

}
