/*
 * Wraps a Google Play Games client so an Activity can connect, submit leaderboard scores, unlock
 * achievements and open the leaderboard and achievement screens. Every public action first checks
 * the enabled flag, which the constructor sets once from the BILLING_PROVIDER string; when the
 * flag is off, the action only logs. setup must run before connect or any reporting call, because
 * it builds the client those calls use. A screen requested while disconnected sets a pending flag
 * and starts a connection, and onConnected then reruns the request. A connection failure that has
 * a resolution hands control to the Activity.
 */
package com.fenrivel.utils.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrivel.base.R;
import com.fenrivel.base.requests.RequestCodes;
import com.fenrivel.utils.console.Console;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class GoogleGames implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks{

    private final String TAG = "GoogleGames";
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private Context mContext;
    /**
     * Guards setup so a second call keeps the existing client instead of building a new one.
     */
    private Boolean GoogleClientInitialized = false;
    /**
     * Pending-request flags: each is set when its screen is asked for, cleared once its activity
     * starts, and read by onConnected to retry after a connection completes.
     */
    private boolean willShowLeaderboard = false;
    private boolean willShowAchievements = false;
    private boolean enabled = Boolean.FALSE;

    /**
     * The context must be an Activity, because it is cast here for starting activities; any other
     * Context throws ClassCastException. Only the exact value google turns the class on, and any
     * other value leaves every method only logging.
     */
    public GoogleGames(Context context) {
        this.mContext = context;
        this.mActivity = (Activity) context;
        if (context.getResources().getString(R.string.BILLING_PROVIDER).equals("google")){
            enabled = Boolean.TRUE;
        }
    }

    public void setup(){
        if (enabled) {
            if (!GoogleClientInitialized){
                // This object is registered for both success and failure callbacks, so onConnected
                // and onConnectionFailed drive the retry flow.
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addOnConnectionFailedListener(this)
                        .addConnectionCallbacks(this)
                        .addApi(Games.API).build();
                GoogleClientInitialized = true;
                Console.log(TAG,"Initialized successfully.");
            }else{
                Console.log(TAG,"Already initialized.");
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    public void connect(){

        if (enabled) {
            // Does nothing before setup, while the client is still null, or when it is already
            // connected.
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    public void disconnect(){
        if (enabled) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }


    public void reportToLeaderboard(String id, Long scoreValue){

        if (enabled) {
            // This try also catches an exception from a client that setup never built, so that
            // case is only logged.
            try {
                if (mGoogleApiClient.isConnected()) {

                    // Loads the player's current all-time public score first, so a submit happens
                    // only when the new value beats it.
                    PendingResult<Leaderboards.LoadPlayerScoreResult> scoreResult =
                            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
                                    id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
                    scoreResult.setResultCallback(result -> {

                        try {
                            Long previousScoreValue, newScoreValue;

                            // A null stored score is submitted straight away, with no comparison.
                            if (result.getScore() == null) {
                                Games.Leaderboards.submitScore(mGoogleApiClient, id, scoreValue);
                            } else {
                                previousScoreValue = result.getScore().getRawScore();
                                newScoreValue = scoreValue;
                                // Only a strictly higher value is sent: with 120 stored, 150 is
                                // submitted, while 120 or 100 is dropped.
                                if (newScoreValue > previousScoreValue) {
                                    Games.Leaderboards.submitScore(mGoogleApiClient, id, scoreValue);
                                }
                            }
                        }catch (Exception ex){
                            Console.log(TAG,ex.getLocalizedMessage());
                        }
                    });
                } else {
                    Console.log(TAG,"API is not connected");
                }

            }catch (Exception ex){
                Console.log(TAG,ex.getLocalizedMessage());
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    public void reportAchievementWithPrefix(String prefix, Integer steps) {

        if (enabled) {

            if (mGoogleApiClient.isConnected()) {

                // Unlocks achievements 1 through steps, looking each one up as a string resource
                // named prefix_i. With prefix ach and steps 3, it unlocks the ids stored in ach_1,
                // ach_2 and ach_3; zero steps unlocks nothing.
                for (int i = 1; i <= steps; i++) {

                    // Each step has its own try. A missing resource makes getIdentifier return 0
                    // and getString then throw, so that step is logged and the loop moves on.
                    try {
                        Integer res = mActivity.getResources().
                                getIdentifier(prefix + "_" + i, "string", mActivity.getPackageName());

                        String id = mActivity.getResources().getString(res);
                        Games.Achievements.unlock(mGoogleApiClient, id);

                    } catch (Exception ex) {
                        Console.log(TAG,ex.getLocalizedMessage());
                    }

                }
            } else {
                Console.log(TAG,"API is not connected");
            }

        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    /**
     * Returns null until setup has run.
     */
    public GoogleApiClient getClient() {
        return mGoogleApiClient;
    }

    public void showAchievements(){
        if (enabled) {
            // The flag is set before the connection check so that, if a connect is needed,
            // onConnected can reopen this screen.
            willShowAchievements = true;
            if (mGoogleApiClient.isConnected()) {
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RequestCodes.GPGS_ACHIEVEMENTS);
                willShowAchievements = false;
            } else {
                Console.log(TAG,"Failed to launch achievements activity -> GoogleApiClient must be connected. Trying to connect...");
                mGoogleApiClient.connect();
            }
        }else{
            Console.log(TAG,"Google is not enabled");
        }
    }

    public void showLeaderboard() {
        if (enabled) {
            // Uses the same pending-flag pattern as showAchievements, and the flag is cleared only
            // once the activity has been started.
            willShowLeaderboard = true;
            if (mGoogleApiClient.isConnected()) {
                mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RequestCodes.GPGS_LEADERBOARD);
                willShowLeaderboard = false;
            } else {
                Console.log(TAG,"Failed to launch leaderboards activity -> GoogleApiClient must be connected. Trying to connect...");
                mGoogleApiClient.connect();
            }
        }else{
            Console.log(TAG,"Google is not enabled");
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (enabled){
            // A failure without a resolution is neither retried nor logged here.
            if (connectionResult.hasResolution()) {
                Console.log(TAG,"Connecting to Google Game Services");
                try {
                    // The resolution result comes back to the Activity under GPGS_CONNECTION_RESOLUTION. If
                    // it cannot be started, the code simply tries to connect again.
                    connectionResult.startResolutionForResult(mActivity, RequestCodes.GPGS_CONNECTION_RESOLUTION);
                } catch (Exception ignored) {
                    mGoogleApiClient.connect();
                }
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (enabled){
            // The two pending screens are checked separately, so both are replayed if both were
            // requested. Each show call clears its own flag once its activity starts.
            if (willShowAchievements) {
                showAchievements();
            }
            if (willShowLeaderboard) {
                showLeaderboard();
            }
        }else {
            Console.log(TAG,"Google is not enabled");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs; any pending flags stay set and are replayed on the next onConnected.
        Console.log(TAG,"GPGS Connection Suspended");
    }
}
