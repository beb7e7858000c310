/*
 * Maps a Google Play Games action string to the matching screen on the given GoogleGames object,
 * tracking a Firebase event before opening it.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.analytics.Analytics;
import com.fenrivel.base.constants.Event;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.social.GoogleGames;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class GoogleGamesMessage {

    private final String TAG = "GoogleGamesMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public void processArgs(final String action, final GoogleGames games) {
        // Accepted values are "leaderboard" and "achievements", and anything else is only logged.
        // A null action would throw NullPointerException, because switching on a null String does
        // so.
        switch (action) {
            case "leaderboard":
                Analytics.trackFirebaseEvent(Event.opened_google_leaderboards, null);
                games.showLeaderboard();
                break;
            case "achievements":
                Analytics.trackFirebaseEvent(Event.opened_google_achievements, null);
                games.showAchievements();
                break;
            default:
                Console.log(TAG, "Received unknown GameCenter action -> " + action);
                break;
        }
    }
}
