/*
 * Gathers app, device and launch data into one JSON object and returns it as the success reply to
 * the web layer. The launch fields come from the static values in LaunchParameters. The remote
 * app_version comes from the FirebaseService config, and the device id is supplied by the caller.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.environment.LaunchParameters;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

import co.tamatem.vipbaloot.BuildConfig;
import remoteconfig.FirebaseService;

public class DeviceInfoMessage {

    private final String TAG = "DeviceInfoMessage";
    private Activity activity;
    private CallbackContext callbackContext;

    public DeviceInfoMessage(Activity activity, CallbackContext callbackContext) {
        this.activity = activity;
        this.callbackContext = callbackContext;
    }

    /**
     * Exceptions raised while building or sending the object are caught and logged.
     */
    public void processArgs(@NonNull final String deviceId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The app's build, and the newest version that remote config reports.
            jsonObject.put("appVersion", BuildConfig.VERSION_NAME);
            jsonObject.put("releaseVersion", FirebaseService.getInstance().getConfig().getString("app_version"));
            jsonObject.put("deviceId", deviceId);
            // The launch parameters are renamed for the web side: action becomes forwardTo,
            // campaign becomes affiliateId, source becomes referralId and medium becomes route.
            jsonObject.put("forwardTo", LaunchParameters.action);
            jsonObject.put("affiliateId", LaunchParameters.campaign);
            jsonObject.put("referralId", LaunchParameters.source);
            jsonObject.put("data", LaunchParameters.data);
            jsonObject.put("route", LaunchParameters.medium);

            // Falls back to an empty string when there is no attribution yet or the attribution
            // has no network.
            jsonObject.put("acquisitionChannel",
                    Adjust.getAttribution()!= null && Adjust.getAttribution().network != null ?
                            Adjust.getAttribution().network:"");

            callbackContext.success(jsonObject);
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

    }
}
