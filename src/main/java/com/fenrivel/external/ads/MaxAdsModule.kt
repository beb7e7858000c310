/*
 * Implements AdsManager on the AppLovin MAX SDK by handing interstitial, banner and rewarded work
 * to three lazily created managers. initialize configures and starts the SDK, then load calls
 * prepare ads, readiness checks report on them and show calls display them. The module, itself a
 * MaxAdRevenueListener, is passed to the managers when loading and building banners, and
 * onAdRevenuePaid forwards paid-ad data to whatever AdsImpressions was attached.
 */
package com.fenrivel.external.ads

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import app.ads.max.BannerAdManager
import app.ads.max.InterstitialAdManager
import app.ads.max.RewardedAdManager
import advertising.AdsImpressions
import advertising.AdsManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes

class MaxAdsModule : AdsManager,MaxAdRevenueListener {
    /**
     * Null until attachAdsImpressions runs; revenue events arriving earlier are dropped by the
     * null-checked call in onAdRevenuePaid.
     */
    private var adsImpressions: AdsImpressions? = null

    /**
     * Created on first use, so no manager exists until an ad method touches it.
     */
    private val interstitialsService by lazy{
        InterstitialAdManager()
    }

    private val bannersService by lazy {
        BannerAdManager()
    }
    private val rewardedAdService by lazy {
        RewardedAdManager()
    }
    override fun loadInterstitial(id: String, activity: Activity) {
        interstitialsService.loadInterstitial(id, activity,this)
    }

    override fun showRewarded(placementId: String,adUnitId:String,activity: Activity,customData: Map<String, String>, onRewarded: ((Boolean, Int) -> Unit)?,  onError: ((AdsErrorStatus) -> Unit)?) {
        rewardedAdService.showRewardedAd(placementId,onRewarded,onError)
    }

    /**
     * Returns the view at once for the caller to place; load results arrive later through onLoaded
     * or onError.
     */
    override fun createBanner(id: String, activity: Activity,bannerSize: AdsSizes ,onLoaded: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?): View {
        return bannersService.getBannerView(id,activity,bannerSize,onLoaded,onError,this)
    }

    override fun loadRewarded(placementId: String,adUnitId:String,activity: Activity,customData: Map<String, String>, onLoaded: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?) {
        rewardedAdService.loadRewardedAd(adUnitId,activity,this,onLoaded,onError)
    }

    override fun initialize(id: String, activity: Activity,userId: String, isConsentGiven: Boolean,privacyPolicy: String,termsOfUse: String, onInitialized: (() -> Unit)?) {
        // Terms and privacy links go into the settings before they are handed to getInstance.
        val settings = AppLovinSdkSettings(activity)
        settings.termsAndPrivacyPolicyFlowSettings.isEnabled = true
        settings.termsAndPrivacyPolicyFlowSettings.privacyPolicyUri = Uri.parse(privacyPolicy)
        settings.termsAndPrivacyPolicyFlowSettings.termsOfServiceUri = Uri.parse(termsOfUse)
        val sdk = AppLovinSdk.getInstance(settings,activity)
        sdk.userIdentifier = userId
        sdk.mediationProvider = "max"
        // Initialization completes asynchronously, so callers must wait for onInitialized rather
        // than assume the SDK is ready when initialize returns.
        sdk.initializeSdk { configuration ->
            invokeSdkInitCallback(onInitialized,configuration)
        }
    }

    override fun showMediationDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    override fun isRewardedReady(id: String): Boolean {
        return rewardedAdService.isRewardedReady()
    }

    override fun attachAdsImpressions(adsImpressions: AdsImpressions) {
        this.adsImpressions = adsImpressions
    }

    override fun showInterstitial(id: String, activity: Activity, onShown: (() -> Unit)?, onError: ((AdsErrorStatus) -> Unit)?) {
        interstitialsService.showInterstitial(id,onShown,onError)
    }

    override fun destroyBanner(view: View?) {
    }

    override fun isInterstitialReady(): Boolean {
        return interstitialsService.isInterstitialReady()
    }

    private fun invokeSdkInitCallback(
        callback: (() -> Unit)?,
        configuration: AppLovinSdkConfiguration
    ) {
        callback?.invoke()
    }

    /**
     * Maps each paid ad into a bundle: network name, format label as adUnit, placement as
     * instanceName, and revenue, e.g. revenue 0.002 is stored as revenue=0.002.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        val bundle = bundleOf(
            "adNetwork" to ad.networkName,
            "adUnit" to  ad.format.label ,
            "instanceName" to ad.placement,
            "revenue" to ad.revenue
        )
        adsImpressions?.trackImpression(bundle)
    }

    override fun onPause(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

}
