// Stand-in for the Braze SDK (customer messaging, a remote service): the members the app calls.
// The device id is made once per install and kept in the app's preferences, as the SDK keeps its
// own; the configuration, the user, the push token and the push opens are kept in this process,
// where a test may read them.
package com.braze;

import android.content.Context;
import android.content.SharedPreferences;

import com.braze.configuration.BrazeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Braze {
    public static volatile BrazeConfig configuration;
    private static Braze instance;

    private final SharedPreferences preferences;
    public volatile String userId;
    public volatile String registeredPushToken;
    public final List<String> openedPushCampaigns = Collections.synchronizedList(new ArrayList<>());

    private Braze(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("braze", Context.MODE_PRIVATE);
    }

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze(context);
        }
        return instance;
    }

    public static void configure(Context context, BrazeConfig config) {
        configuration = config;
    }

    public synchronized String getDeviceId() {
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void changeUser(String userId) {
        this.userId = userId;
    }

    public void setRegisteredPushToken(String token) {
        registeredPushToken = token;
    }

    public void logPushNotificationOpened(String campaignId) {
        openedPushCampaigns.add(campaignId);
    }
}
