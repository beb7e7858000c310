/*
 * Wraps one MAX interstitial. loadInterstitial creates the ad on first use and requests a load,
 * isInterstitialReady reports whether it can be shown, and showInterstitial shows it with the
 * manager as its listener. The id, activity and revenue listener from the first load stay in use
 * for the life of the manager. Only hiding and display failure reach the caller, through callbacks
 * stored by showInterstitial; load results are only logged.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.fenrivel.external.ads.core.AdsErrorStatus

class InterstitialAdManager: MaxAdListener {


    // variables
    private var adDisplayFailedCallback: ((AdsErrorStatus) -> Unit)? = null
    private var adHiddenCallback: (() -> Unit)? = null

    private lateinit var interstitialAd: MaxInterstitialAd

    private fun initInterstitialAd(
        id: String,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener
    ) {
        // This guard makes later loads reuse the first ad object, so a different adUnitId passed
        // later has no effect.
        if (!::interstitialAd.isInitialized) {
            interstitialAd = MaxInterstitialAd(id, activity)
            interstitialAd.setListener(this)
            interstitialAd.setRevenueListener(adRevenueListener)
        }
    }

    fun isInterstitialReady(): Boolean {
        // Initialization is checked first, so this returns false before any load rather than
        // reading an uninitialized lateinit.
        return ::interstitialAd.isInitialized && interstitialAd.isReady
    }

    fun loadInterstitial(
        adUnitId: String,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener,
    ) {
        initInterstitialAd(adUnitId, activity, adRevenueListener)
        interstitialAd.loadAd()

    }

    fun showInterstitial(
        placement: String,
        adHiddenCallback: (() -> Unit)?,
        adDisplayFailedCallback: ((AdsErrorStatus) -> Unit)?
    ) {

        // A null argument keeps the callback from an earlier show.
        if (adHiddenCallback != null)
            this.adHiddenCallback = adHiddenCallback
        if (adDisplayFailedCallback != null)
            this.adDisplayFailedCallback = adDisplayFailedCallback

        // This needs a prior loadInterstitial, since the lateinit field is read here without a
        // check.
        interstitialAd.showAd(placement)
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "ad loaded...")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d("MAX_INTERSTITIALS", "ad load failed...")

    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "ad displayed...")

    }

    override fun onAdHidden(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "ad hidden...")
        adHiddenCallback?.invoke()
    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "ad clicked...")

    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

        // Error code -1000 becomes NoConnection, 204 becomes NoAdsToShow, and any other code
        // becomes GenericError.
        adDisplayFailedCallback?.invoke(
            when(error.code) {
                    -1000 -> AdsErrorStatus.NoConnection
                    204 -> AdsErrorStatus.NoAdsToShow
                    else -> AdsErrorStatus.GenericError
                }
        )

    }

}
