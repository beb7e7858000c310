/*
 * Makes sure the notification channel exists, then hands the intent to NotificationManagement,
 * which builds and posts the notification under that channel id.
 */
package com.fenrivel.utils.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrivel.base.R;

/**
 * Receives the alarms that NotificationManagement.scheduleLocalNotification sets and shows their
 * notification (a tap opens the app).
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * A changed id creates a new channel, and devices keep the old one together with the user's
     * settings for it.
     */
    static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Android 8 and later show a notification only in a channel the app has created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating an existing channel again only updates its name, so running this on every
            // alarm keeps the name current and leaves the user's importance choice alone.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.APP_NAME), NotificationManager.IMPORTANCE_DEFAULT));
        }

        new NotificationManagement(context).createPushNotification(intent, CHANNEL_ID);
    }
}
