/*
 * Sends Firebase pushes down the same path as local alarms and forwards new tokens.
 */
package com.fenrivel.utils.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase pushes: a push is shown as a notification, a new device token goes to the game
 * server.
 */
public class PushNotificationService extends FirebaseMessagingService {

    /**
     * onReceive is called directly on a new receiver with this service as its context, so no
     * broadcast is sent.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Shown as the alarms' notifications are (same channel), from the push's raw extras.
        new NotificationReceiver().onReceive(this, remoteMessage.toIntent());
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever it issues a token, including on first start, and the token
        // is passed on unchanged.
        new PushNotificationManagement(this).sendRegistrationToServer(token);
    }
}
