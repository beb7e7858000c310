/*
 * Handles ad requests arriving from the Cordova bridge: execute parses the first JSON argument
 * into a request, switches on its action and replies through the CallbackContext. Rewarded and
 * interstitial work is posted to the activity's UI thread before the lazily injected AdsManager is
 * queried or shown. After each show, show failure or not-ready result, a fresh load is started so
 * a later request can find an ad. A non-null web view passed to execute is stored and pushed again
 * after a rewarded ad closes.
 */
package com.fenrivel.base.messages.ads

import android.app.Activity
import android.util.Log
import android.view.View
import advertising.AdsManager
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.models.users.CurrentUser
import com.fenrivel.base.webview.WebviewManagement
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.utils.helpers.PreferenceStore
import com.fenrivel.utils.helpers.hideBanner
import com.fenrivel.utils.helpers.showBanner
import com.google.gson.Gson
import logging.AppLogger
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class AdsMessage {
    /**
     * Resolved from Koin on the first .value access, so no AdsManager is fetched until an ad call
     * actually runs.
     */
    private val adsProvider: Lazy<AdsManager> = KoinJavaComponent.inject(AdsManager::class.java)
    /**
     * Holds the last non-null web view given to execute and stays null until one arrives, in which
     * case the rewarded close skips the push.
     */
    private var webView: View? = null
    /**
     * Recreated by every execute call before any action runs; callbacks read this field when they
     * fire, so they use the instance from the latest call.
     */
    private lateinit var webviewManagement: WebviewManagement

    private fun checkRewardedVideoReady(placementId: String, activity: Activity, callback: CallbackContext) =
        activity.runOnUiThread {
            checkRewardedVideoReadyOnUi(callback, placementId, activity)
        }

    /**
     * Replies at once with a JSON object whose ready field is the AdsManager's answer for the
     * stored rewarded unit id; placementId only labels the load that may follow.
     */
    private fun checkRewardedVideoReadyOnUi(callback: CallbackContext, placementId: String, activity: Activity) {
        val unitId = PreferenceStore.getInstance().adRewardedId
        val isReady = adsProvider.value.isRewardedReady(unitId)
        val readyAsJson = Gson().toJson(AdsMessageIsRewardedReady(isReady))
        callback.success(JSONObject(readyAsJson))

        // The callback has already answered false by this point, so the load's result is never
        // reported back, which is why onLoaded and onError do nothing.
        if (!isReady) {
            // This starts a load so that a later check can report ready.
            adsProvider.value.loadRewarded(
                placementId = placementId,
                adUnitId = unitId,
                activity = activity,
                customData = mapOf(
                    "data" to placementId,
                    "userId" to CurrentUser.shared.data.profile.id
                ),
                onLoaded = {},
                onError = {}
            )
        }
    }

    /**
     * Runs the interstitial flow on the UI thread; the reply reaches the bridge only through the
     * callback.
     */
    private fun showInterstitial(placementTag: String, activity: Activity, callback: CallbackContext) =
        activity.runOnUiThread {
            showInterstitialOnUi(placementTag, activity, callback)
        }

    /**
     * Three outcomes: shown and closed gives success, a show error gives an error carrying that
     * code's string, and not ready gives an error carrying NoAdsToShow. Each path starts a new
     * load with the stored interstitial id; on success the load is started before
     * callback.success.
     */
    private fun showInterstitialOnUi(placementTag: String, activity: Activity, callback: CallbackContext) {
        if (adsProvider.value.isInterstitialReady()) {
            Log.d("Ads", "Interstitial showing")
            adsProvider.value.showInterstitial(
                id = placementTag,
                activity = activity,
                onShown = {
                    Log.d("Ads", "Interstitial closed and loading new interstitial")
                    adsProvider.value.loadInterstitial(PreferenceStore.getInstance().adInterstitialId, activity)
                    callback.success()
                },
                onError = {
                    AppLogger.log(this, "Interstitial load failed with $it code")
                    callback.error(it.toString())
                    adsProvider.value.loadInterstitial(PreferenceStore.getInstance().adInterstitialId, activity)
                }
            )
        } else {
            val status = AdsErrorStatus.NoAdsToShow
            AppLogger.log(this, "Interstitial load failed with $status code")
            callback.error(status.toString())
            adsProvider.value.loadInterstitial(PreferenceStore.getInstance().adInterstitialId, activity)
        }
    }

    /**
     * Reads the rewarded unit id on the calling thread and hands it to the UI-thread part, so the
     * ready check, the show and the reloads all use the same id.
     */
    private fun showRewardedVideo(placementId: String, activity: Activity, callback: CallbackContext) {
        val unitId = PreferenceStore.getInstance().adRewardedId
        activity.runOnUiThread {
            showRewardedVideoOnUi(unitId, placementId, activity, callback)
        }
    }

    /**
     * On close, replies with a JSON object whose reward field is shouldReward, reloads, then
     * pushes the stored web view if one exists. On a show error, replies GenericError whatever
     * code was received. The show's customData carries only data, while every reload also adds
     * userId.
     */
    private fun showRewardedVideoOnUi(unitId: String, placementId: String, activity: Activity, callback: CallbackContext) {
        if (adsProvider.value.isRewardedReady(unitId)) {
            adsProvider.value.showRewarded(
                placementId = placementId,
                adUnitId = unitId,
                activity = activity,
                customData = mapOf(
                    "data" to placementId
                ),
                onRewarded = { shouldReward, reward ->
                    AppLogger.logToast(
                        context = activity,
                        text = "Rewarded video closed and shouldReward value is $shouldReward",
                        longToast = true
                    )
                    val rewardDataAsJson = Gson().toJson(AdsMessageRewardedStatus(shouldReward))
                    callback.success(JSONObject(rewardDataAsJson))
                    adsProvider.value.loadRewarded(
                        placementId = placementId,
                        adUnitId = unitId,
                        activity = activity,
                        customData = mapOf(
                            "data" to placementId,
                            "userId" to CurrentUser.shared.data.profile.id
                        ),
                        onLoaded = {},
                        onError = {}
                    )
                    if (webView != null) {
                        // Reached only after execute has stored a web view, and webviewManagement
                        // is always set by then because execute assigns it first.
                        webviewManagement.push(webView!!, 0, 48, false)
                    }
                },
                onError = { errorCode ->
                    AppLogger.logToast(
                        context = activity,
                        text = "Rewarded video failed with $errorCode code",
                        longToast = true
                    )
                    callback.error(AdsErrorStatus.GenericError.toString())
                    adsProvider.value.loadRewarded(
                        placementId = placementId,
                        adUnitId = unitId,
                        activity = activity,
                        customData = mapOf(
                            "data" to placementId,
                            "userId" to CurrentUser.shared.data.profile.id
                        ),
                        onLoaded = {},
                        onError = {}
                    )
                }
            )
        } else {
            // Not ready: the failure is shown as a long toast as well as sent to the callback, and
            // a load starts so the next attempt may succeed.
            val status = AdsErrorStatus.NoAdsToShow
            AppLogger.logToast(
                context = activity,
                text = "Rewarded video failed with $status code",
                longToast = true
            )
            callback.error(status.toString())
            adsProvider.value.loadRewarded(
                placementId = placementId,
                adUnitId = unitId,
                activity = activity,
                customData = mapOf(
                    "data" to placementId,
                    "userId" to CurrentUser.shared.data.profile.id
                ),
                onLoaded = {},
                onError = {}
            )
        }
    }

    /**
     * Entry point for each bridge call; args must hold a JSON object at index 0, otherwise
     * getJSONObject throws before any action runs.
     */
    fun execute(callback: CallbackContext, args: JSONArray, activity: Activity, webView: View?) {
        webviewManagement = WebviewManagement(activity)
        // A null webView leaves the previously stored one in place instead of clearing it.
        if (webView != null) {
            this.webView = webView
        }

        // Gson matches the action string against the SerializedName values on EAdsBridgeAction,
        // e.g. showBanner becomes ShowBanner.
        val adsData = Gson().fromJson(args.getJSONObject(0).toString(), AdsMessageRequest::class.java)
        when (adsData.action) {
            EAdsBridgeAction.ShowRewardedVideo -> {
                val placementId = adsData.args.id
                // If id is null, the placement becomes video_bonus_popup.
                showRewardedVideo(placementId ?: "video_bonus_popup", activity, callback)
            }
            EAdsBridgeAction.IsRewardedVideoReady -> {
                val placementId = adsData.args.id
                checkRewardedVideoReady(placementId ?: "video_bonus_popup", activity, callback)
            }
            EAdsBridgeAction.ShowInterstitial -> {
                val placementTag = adsData.args.tag
                // With a null tag, the stored interstitial id doubles as the placement tag; an
                // empty tag is passed on as is, because only null triggers the fallback.
                showInterstitial(placementTag ?: PreferenceStore.getInstance().adInterstitialId, activity, callback)
            }
            EAdsBridgeAction.ShowBanner -> {
                // Set before the banner call whatever its outcome; showing the banner and
                // answering the callback are left to the showBanner extension.
                UIActivity.isBannerVisible = true
                activity.showBanner(
                    webView = webView!!,
                    adsManager = adsProvider.value,
                    id = PreferenceStore.getInstance().adBannerId,
                    callbackContext = callback
                )
            }
            EAdsBridgeAction.HideBanner -> {
                // Cleared before hideBanner runs, mirroring the ShowBanner branch.
                UIActivity.isBannerVisible = false
                activity.hideBanner(
                    webView = webView!!,
                    adsManager = adsProvider.value,
                    adjustMargin = true,
                    callbackContext = callback
                )
            }
        }
    }
}
