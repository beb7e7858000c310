// Stand-in for Firebase Cloud Messaging's service (Google's push servers can't be had here): the
// base that the app's service overrides. A received push and a new device token are handed to
// these two methods, which do nothing unless overridden.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
