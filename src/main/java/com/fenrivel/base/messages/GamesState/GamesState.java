/*
 * Reports the client configuration states saved on the device back to a Cordova callback.
 * Construction runs the whole flow: UserPrefs supplies the stored list, sendConfigurationState
 * filters it and turns it into a JSON array, then sends it as success or sends an error. The args
 * array is stored but not read.
 */
package com.fenrivel.base.messages.GamesState;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.fenrivel.base.models.configurations.ClientConfigurationState;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.UserPrefs;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class GamesState {

    private final String TAG = GamesState.class.getSimpleName();

    private Context context;
    private Activity activity;
    private CallbackContext callbackContext;
    private JSONArray args;

    public GamesState(Context context, Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;

        this.processArgs();
    }

    private void processArgs() {
        try {
            // If reading the stored list throws, the exception is only logged and the callback is
            // never answered.
            UserPrefs userPrefs = new UserPrefs(this.context);
            List<ClientConfigurationState> configurationState = userPrefs.getLocalClientConfigurationState();
            this.sendConfigurationState(configurationState);
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * A null list and an empty list get the same error. Only a non-empty list reaches the success
     * path, and if every entry has the id "source" the success result is an empty array.
     */
    private void sendConfigurationState(@Nullable List<ClientConfigurationState> configurations) {
        if (configurations != null && !configurations.isEmpty()) {
            try {
                JSONArray result = new JSONArray();

                for (ClientConfigurationState configuration: configurations) {

                    // The client source entry is not reported
                    if (!configuration.getId().equals("source")) {
                        // Each reported entry is an object with "id", "url" and "state", where
                        // "state" is whatever the state's toString returns.
                        JSONObject entry = new JSONObject();
                        entry.put("id", configuration.getId());
                        entry.put("url", configuration.getUrl());
                        entry.put("state", configuration.getState().toString());
                        result.put(entry);
                    }
                }

                this.callbackContext.success(result);
            } catch (Exception e) {
                Console.log(TAG, e.getLocalizedMessage());
                this.callbackContext.error(e.getLocalizedMessage());
            }
        } else {
            this.callbackContext.error("Failed to obtain configuration state!");
        }
    }
}
