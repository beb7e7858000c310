/*
 * Turns the argument array of a Cordova call into an AdmobBridgePayload by reading the "action"
 * string of the first JSON object and mapping it to an AdmobBridgeAction. The callback context is
 * kept in a public field for whoever handles the payload. An unknown action or unreadable
 * arguments leave payload.action null.
 */
package com.fenrivel.utils.ads.admob;

import com.fenrivel.utils.console.Console;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class AdMobBridge {

    private final String TAG = "AdMobBridge";
    public CallbackContext mCallbackContext;
    public AdmobBridgePayload payload = new AdmobBridgePayload();

    public AdMobBridge(JSONArray pData, CallbackContext pCallbackContext) {
        mCallbackContext = pCallbackContext;
        // Parsing runs inside the constructor, so payload is filled as soon as the object exists.
        processArgs(pData);
    }

    private void processArgs(JSONArray pData) {
        try {
            // Throws a JSONException if the array is empty or the first object has no "action"
            // key; the catch below logs it and action stays null.
            String action = pData.getJSONObject(0).getString("action");
            switch (action) {
                case "isRewardedVideoReady":
                    payload.action = AdmobBridgeAction.IsRewardedVideoReady;
                    break;
                case "showRewardedVideo":
                    payload.action = AdmobBridgeAction.ShowRewardedVideo;
                    break;
                case "showInterstitial":
                    payload.action = AdmobBridgeAction.ShowInterstitial;
                    break;
                case "showBanner":
                    payload.action = AdmobBridgeAction.showBanner;
                    break;
                case "hideBanner":
                    payload.action = AdmobBridgeAction.hideBanner;
                    break;
                // Matching is exact and case-sensitive, so any other spelling ends here with
                // action left null.
                default:
                    Console.log(TAG, "Received unknown action");
                    break;
            }
        } catch (Exception pEx) {
            Console.log(TAG, "Some or all of the arguments failed to process properly!");
        }

    }
}
