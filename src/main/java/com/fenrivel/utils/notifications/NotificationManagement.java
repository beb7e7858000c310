/*
 * Schedules, cancels and shows notifications. Local notifications come from JSON that maps a
 * language to day-offset keys, each holding an array of phrases. processLocalNotifications
 * flattens this into parallel phrase and day lists. setLocalNotifications picks one phrase for
 * each distinct day, and scheduleLocalNotification sets an AlarmManager broadcast to
 * NotificationReceiver, using the phrase index as the request code. createPushNotification turns
 * an incoming push Intent into a system notification, with optional images, and
 * handleDeltaPushNotificationOpen reports an opened push as a DeltaDNA event.
 */
package com.fenrivel.utils.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fenrivel.base.R;
import com.fenrivel.base.activities.CompanyLogoActivity;
import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventName;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequest;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.params.DeltaEventNotificationOpenedParams;
import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.BitmapLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManagement {

    private Context context;

    public NotificationManagement(Context context) {
        this.context = context;
    }

    /**
     * Serves as the upper bound for cancelLocalNotifications. Scheduled ids are phrase indices
     * below this size, so the range 0 to count minus one covers all of them. The value lives only
     * in this instance and is 0 until setLocalNotifications runs.
     */
    private int notificationsCount = 0;

    /**
     * phrases and days are parallel lists of equal size. An empty list makes nextInt(0) throw,
     * which is caught below and nothing is scheduled.
     */
    private void setLocalNotifications(List<String> phrases, List<Integer> days) {

        try {
            // Holds one forward value per phrase index. The loop below sets every entry to an
            // empty string, so each alarm's bundle carries an empty forward value.
            String[] forwardNames = new String[phrases.size()];

            notificationsCount = phrases.size();

            // unique days
            Set < Integer > uniqueDays = new HashSet < >();

            // This loop indexes forwardNames by the days index, so it depends on days and phrases
            // having the same size.
            for (int i = 0; i < days.size(); i++) {
                uniqueDays.add(days.get(i));
                forwardNames[i] = "";
            }

            // One notification is scheduled per distinct days value. HashSet iteration order is
            // unspecified.
            Object[] daysList = uniqueDays.toArray();

            // select first mess
            int rand = new Random().nextInt(phrases.size());

            // Example: days [1,1,3] gives the set {1,3}. For 1 the draw settles on index 0 or 1 at
            // random, and for 3 on index 2, so two alarms are set.
            for (int i = 0; i < daysList.length; i++) {

                // Redraws until the phrase belongs to this value. It always ends, because every
                // set value came from days.
                while (!days.get(rand).equals(daysList[i])) {
                    // The loop keeps drawing random indices until it hits one whose day matches.
                    // The number of draws varies, but each draw succeeds with a chance of at least
                    // 1 in phrases.size().
                    rand = new Random().nextInt(phrases.size());
                }

                String message = phrases.get(rand);
                String forward = forwardNames[rand];

                // Converts the day offset to milliseconds. For example, 3 becomes 259,200,000 ms,
                // which is added to the current elapsed realtime when scheduling.
                long time = TimeUnit.DAYS.toMillis(days.get(rand).intValue());

                Bundle bundle = new Bundle();

                // The extras key name comes from a string resource, and NotificationReceiver reads
                // it under the same key.
                bundle.putString(context.getString(R.string.notification_forward_parameter), forward);

                // schedule notification, the phrase index serves as its id
                scheduleLocalNotification(rand, message, time, bundle);
            }
        } catch (Exception error) {
            Console.log("LNotification", "Failed to schedule notification: " + error.getMessage());
        }
    }

    /**
     * This only cancels the ids this instance scheduled; a fresh instance with a count of 0
     * cancels nothing.
     */
    public void cancelLocalNotifications() {
        // call to alarm manager
        for (int i = 0; i < notificationsCount; i++) {
            cancelLocalNotification(i);
        }
    }

    public void scheduleLocalNotification(int id, String message, long time, Bundle data) {
        try {
            Intent intent = new Intent(context, NotificationReceiver.class);
            // The "origin" value of "local" marks the broadcast as a scheduled notification. The
            // "alert" key is the same key createPushNotification reads the message from.
            intent.putExtra("origin", "local");
            intent.putExtra("alert", message);

            // put custom key values
            for (String key: data.keySet()) {
                Object objValue = data.get(key);
                // Every bundle value is passed on as a string. A null value throws here, and the
                // catch below skips scheduling this alarm.
                intent.putExtra(key, objValue.toString());
                Log.d("PushNotification", "Key:" + key + " Value: " + objValue);
            }

            // The id keeps alarms apart. With FLAG_UPDATE_CURRENT, rescheduling the same id
            // replaces the extras, and AlarmManager.set with a matching PendingIntent replaces the
            // earlier alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // AlarmManager alarm to set alarm
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device when the alarm
            // fires.
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, alarmIntent);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void cancelLocalNotification(int id) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // PendingIntent matching ignores extras, so this bare intent with the same id matches the
        // alarm scheduleLocalNotification set.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(sender);
            Log.i("LNotification", "Notification canceled id: " + id);

        } catch (Exception error) {
            Log.e("LNotification", "Failed to cancel notification" + error.getMessage());
        }
    }

    /**
     * The message falls back from "alert" to the FCM body, and the title defaults to the app name
     * unless the push supplies one. The notification is posted at once, or only after the image
     * loads finish when image URLs are present.
     */
    void createPushNotification(Intent payload, String channelId) {

        // Mesage from push notification
        String message = "";

        String title = "";

        int largeIconID = R.drawable.icon;

        // Create local intent to open as the activity when push clicked
        Intent contentIntent = new Intent(context, CompanyLogoActivity.class);

        // Obtener Notification Manager
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // from push can come any extra's add it to intent
        if (payload.getExtras() != null) {
            Set < String > keys = payload.getExtras().keySet();
            for (String key: keys) {
                Object value = payload.getExtras().get(key);
                // All payload extras reach the opened activity as strings; null values are
                // skipped.
                if (value != null) contentIntent.putExtra(key, value.toString());
            }
        }

        // default title to app name
        title = context.getString(R.string.APP_NAME);

        // Get message from either alert or crazy google message
        if (payload.hasExtra("alert")) {
            message = payload.getStringExtra("alert");
        }
        // This check runs after "alert", so the FCM body wins when both are present.
        if (payload.hasExtra("gcm.notification.body")) {
            message = payload.getStringExtra("gcm.notification.body");
        }

        if (payload.hasExtra("gcm.notification.title")) {
            title = payload.getStringExtra("gcm.notification.title");
        }

        // If push has icon name then find like image
        if (payload.hasExtra("gcm.notification.icon")) {
            try {
                String iconName = payload.getStringExtra("gcm.notification.icon");
                // getIdentifier returns 0 when no drawable named "ic_" plus the icon name exists,
                // and the next lines fall back to the default icon in that case.
                largeIconID = context.getResources().getIdentifier("ic_" + iconName, "drawable", context.getPackageName());
                if (largeIconID == 0) {
                    largeIconID = R.drawable.icon;
                }
            } catch (Exception error) {
                error.printStackTrace();
                largeIconID = R.drawable.icon;
            }
        }

        // Create Content intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification object
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconID))
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));

        // Create custom remote view layout
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // Both custom layouts are prepared up front but attached only when their image actually
        // loads.
        notificationLayout.setImageViewResource(R.id.notification_icon, R.drawable.icon);

        // Create custom remote view layout big
        RemoteViews bigNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.big_notification_layout);
        bigNotificationLayout.setImageViewResource(R.id.big_notification_icon, R.drawable.icon);

        // Build Notification object and send
        try {
            // Image section
            if (payload.hasExtra("imageURL")) {
                // Load images thumbnail
                BitmapLoader bitmapLoaderSmall = new BitmapLoader(resultImage -> {
                    // If the small image fails to load, the notification is still posted with the
                    // standard layout.
                    if (resultImage != null) {
                        notificationLayout.setImageViewBitmap(R.id.notification_background, resultImage);

                        builder.setCustomContentView(notificationLayout);
                    }

                    // Load big image
                    if (payload.hasExtra("bigImageURL")) {
                        // The big image is fetched only inside the small image's callback, so a
                        // bigImageURL without an imageURL is never loaded.
                        BitmapLoader bitmapLoaderBig = new BitmapLoader(resultImageBIG -> {
                            if (resultImageBIG != null) {
                                bigNotificationLayout.setImageViewBitmap(R.id.big_notification_background, resultImageBIG);

                                builder.setCustomBigContentView(bigNotificationLayout);
                            }

                            // Each post gets a random id, so successive pushes appear as separate
                            // notifications.
                            manager.notify(getRandomNotificationID(), builder.build());
                        });
                        bitmapLoaderBig.execute(payload.getStringExtra("bigImageURL"));
                    } else {
                        manager.notify(getRandomNotificationID(), builder.build());
                    }
                });
                bitmapLoaderSmall.execute(payload.getStringExtra("imageURL"));

                // or show the notification without custom images
            } else {
                // Without an imageURL, the notification is posted immediately with the default
                // content.
                manager.notify(getRandomNotificationID(), builder.build());
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void handleDeltaPushNotificationOpen() {

        // A null or empty launch content means the app was not opened from a push, so no event is
        // sent.
        if (LaunchParameters.content == null || LaunchParameters.content.isEmpty()) {
            return;
        }

        int pushNotificationID;

        try {
            // The launch content must be a decimal integer; any other text returns without sending
            // an event.
            pushNotificationID = Integer.valueOf(LaunchParameters.content);
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }


        DeltaEventNotificationOpenedParams parameters = new DeltaEventNotificationOpenedParams(pushNotificationID);

        // The session and user ids are read from CurrentUser.shared at call time.
        DeltaEvent deltaEvent = new DeltaEvent(DeltaEventName.notificationOpened, parameters, null, null, CurrentUser.shared.data.analytics.sessionId, CurrentUser.shared.data.analytics.userId);

        DeltaEventRequest request = new DeltaEventRequest();

        request.send(context, DeltaEventRequestMethod.POST, deltaEvent);
    }

    private int getRandomNotificationID() {
        // Math.random() is in [0,1), so the result ranges from 1 to 1000. For example, 0.9995
        // gives 999.5 + 1, which truncates to 1000.
        return (int)((Math.random() * 1000) + 1);
    }

    /**
     * lang is the fallback language; the user's own language replaces it whenever the JSON has an
     * entry for that language.
     */
    public void processLocalNotifications(JSONObject localNotifications, String lang) {
        
        if (localNotifications == null) {
            return;
        }

        String language = CurrentUser.shared.data.settings.lang;

        if (localNotifications.has(language)) {
            lang = language;
        }

        List < Integer > days = new ArrayList < >();

        List < String > phrases = new ArrayList < >();

        try {
            // If the language entry is not an object, nothing is scheduled. A missing entry throws
            // JSONException, which is caught below.
            if (localNotifications.get(lang) instanceof JSONObject) {
                Iterator < String > daysIterator = ((JSONObject) localNotifications.get(lang)).keys();

                while (daysIterator.hasNext()) {
                    String day = daysIterator.next();
                    // Example: {"en":{"1":["a","b"],"3":["c"]}} yields phrases [a,b,c] and days
                    // [1,1,3], one day entry per phrase, keeping the two lists parallel.
                    for (int i = 0;
                        i < ((JSONObject) localNotifications.get(lang)).getJSONArray(day).length(); i++) {
                        phrases.add(((JSONObject) localNotifications.get(lang)).getJSONArray(day).get(i).toString());
                        days.add(Integer.valueOf(day));
                    }
                }

                // Scheduling happens once, after every day key has been flattened.
                setLocalNotifications(phrases, days);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
