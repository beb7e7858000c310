/*
 * Declares the ad interface the app codes against, whatever network serves the ads. Interstitials
 * and rewarded ads follow a load-then-show cycle with readiness checks. Banners are created as
 * Views and handed back to destroyBanner. Results come through optional callbacks, with an
 * AdsErrorStatus on failure. initialize takes the user id, consent flag and policy links,
 * attachAdsImpressions registers the receiver for paid impressions, and onPause and onResume pass
 * the activity lifecycle through.
 */
package advertising

import android.app.Activity
import android.view.View
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes

/**
 * The ads the app shows (interstitial, rewarded, banner), whatever network serves them.
 */
interface AdsManager {
    fun loadInterstitial(id: String, activity: Activity)
    fun showInterstitial(id: String, activity: Activity, onShown: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?)
    fun isInterstitialReady(): Boolean
    fun loadRewarded(placementId: String, adUnitId: String, activity: Activity, customData: Map<String, String>, onLoaded: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?)
    fun showRewarded(placementId: String, adUnitId: String, activity: Activity, customData: Map<String, String>, onRewarded: ((Boolean, Int) -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?)
    fun isRewardedReady(id: String): Boolean
    fun createBanner(id: String, activity: Activity, bannerSize: AdsSizes, onLoaded: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?): View
    fun destroyBanner(view: View?)
    fun initialize(id: String, activity: Activity, userId: String, isConsentGiven: Boolean, privacyPolicy: String, termsOfUse: String, onInitialized: (() -> Unit)?)
    fun showMediationDebugger(activity: Activity)
    fun attachAdsImpressions(adsImpressions: AdsImpressions)
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
}
