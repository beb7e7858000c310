/*
 * Routes one ad command from the web layer to the banner, interstitial or rewarded-video object
 * passed into processArgs. An AdMobBridge built from the raw arguments and callback context
 * exposes the parsed action, and a null action does nothing. Interstitial and banner work is
 * posted to the UI thread, while rewarded calls are made from the calling thread. Replies go
 * through the bridge's callback context. The banner actions also record the requested state in
 * UIActivity.bannerShowMessageReceived.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.utils.ads.admob.AdMobBanner;
import com.fenrivel.utils.ads.admob.AdMobBridge;
import com.fenrivel.utils.ads.admob.AdMobInterstitial;
import com.fenrivel.utils.ads.admob.AdMobRewardedVideo;
import com.fenrivel.utils.ads.admob.IAdMobInterstitial;
import com.fenrivel.utils.console.Console;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobMessage {

    private final String TAG = "AdmobMessage";
    private Activity activity;
    private Context context;
    private CallbackContext callbackContext;
    private JSONArray args;

    public AdmobMessage(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.context = activity;
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    /**
     * The three ad objects belong to the caller. This method only drives them and does not store
     * them.
     */
    public void processArgs(AdMobBanner banner, AdMobInterstitial interstitial, AdMobRewardedVideo rewarded) {

        final AdMobBridge bridge = new AdMobBridge(args, callbackContext);

        if (bridge.payload.action != null) {
            switch(bridge.payload.action) {
                case ShowInterstitial:
                    // The callback is answered only when the interstitial closes, or with an error
                    // if loading fails, so the web side waits through the whole ad.
                    activity.runOnUiThread(() -> {
                        interstitial.load(new IAdMobInterstitial() {
                            @Override
                            public void onAdLoaded() {
                                interstitial.show();
                            }

                            @Override
                            public void onAdClosed() {
                                bridge.mCallbackContext.success();
                            }

                            @Override
                            public void onAdFailedToLoad() {
                                bridge.mCallbackContext.error("Interstitial failed to load");
                            }
                        });
                    });
                break;
                case ShowRewardedVideo:
                    // Replies with an object such as {"reward": true} once the rewarded flow
                    // reports whether a reward was earned. A failure while building the reply is
                    // logged and sent as an error.
                    rewarded.show((isRewarded) -> {
                        JSONObject payload = new JSONObject();
                        try {
                            payload.put("reward", isRewarded);
                            bridge.mCallbackContext.success(payload);
                        } catch (Exception e) {
                            Console.log(TAG, e.getLocalizedMessage());
                            bridge.mCallbackContext.error(e.getLocalizedMessage());
                        }
                    });
                break;
                case IsRewardedVideoReady:
                    // The payload is created before the check and filled in its callback, for
                    // example {"ready": false} when no video is available.
                    final JSONObject payload = new JSONObject();
                    rewarded.isReady((isReady) -> {
                        try {
                            payload.put("ready", isReady);
                            bridge.mCallbackContext.success(payload);
                        } catch (Exception e) {
                            Console.log(TAG, e.getLocalizedMessage());
                            bridge.mCallbackContext.error(e.getLocalizedMessage());
                        }
                    });
                break;
                case showBanner:
                    Console.log(TAG, "Load banner");
                    // The flag is set on the calling thread before the load is queued, so it
                    // already reads true while the banner is still loading.
                    UIActivity.bannerShowMessageReceived = true;
                    activity.runOnUiThread(() -> {
                        banner.load();
                    });
                break;
                case hideBanner:
                    Console.log(TAG, "Unload banner");
                    // The flag is cleared before the unload is queued, mirroring the show case.
                    UIActivity.bannerShowMessageReceived = false;
                    activity.runOnUiThread(() -> {
                        banner.unload();
                    });
                break;
            }
        }
    }

}
