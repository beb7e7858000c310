/*
 * Drives one MAX rewarded ad. loadRewardedAd takes the ad instance for the id and requests a load,
 * isRewardedReady reports readiness, and showRewardedAd shows it. The manager is the listener and
 * forwards load results, failures and rewards to stored callbacks. After the ad is hidden or fails
 * to display, the manager requests a new load itself. Load failures and display failures both go
 * to the same failure callback.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.fenrivel.external.ads.core.AdsErrorStatus

class RewardedAdManager: MaxRewardedAdListener {

    // variables
    private var rewardCallback: ((Boolean, Int) -> Unit)? = null
    private var adFailedCallback: ((AdsErrorStatus) -> Unit)? = null
    private var adLoadedCallback: (() -> Unit)? = null

    private lateinit var rewardedAd: MaxRewardedAd

    private fun initRewardedAd(
        id: String,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener
    ) {
        // This runs on every load and sets the listener and revenue listener again on whatever
        // instance getInstance returns.
        rewardedAd = MaxRewardedAd.getInstance(id, activity)
        rewardedAd.setListener(this)
        rewardedAd.setRevenueListener(adRevenueListener)

    }


    fun isRewardedReady(): Boolean {
        return ::rewardedAd.isInitialized && rewardedAd.isReady
    }


    fun loadRewardedAd(
        adUnitId: String,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener,
        adLoadedCallback: (() -> Unit)?,
        adFailedCallback: ((AdsErrorStatus) -> Unit)?
    ) {
        // Unlike in showRewardedAd, these are assigned even when null, so a null argument clears
        // the callbacks from earlier loads.
        this.adLoadedCallback = adLoadedCallback
        this.adFailedCallback = adFailedCallback
        initRewardedAd(adUnitId, activity, adRevenueListener)
        rewardedAd.loadAd()
    }



    /**
     * placement is passed on to showAd.
     */
    fun showRewardedAd(
        placement: String,
        rewardCallback: ((Boolean, Int) -> Unit)?,
        adFailedCallback: ((AdsErrorStatus) -> Unit)?
    ) {

        // A null argument keeps the callback from an earlier show, so a reward can go to the
        // caller of a previous show.
        if (rewardCallback != null)
            this.rewardCallback = rewardCallback

        if (adFailedCallback != null)
            this.adFailedCallback = adFailedCallback

        // This needs a prior loadRewardedAd, since the lateinit field is read here without a
        // check.
        rewardedAd.showAd(placement)

    }


    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Log.d("TAG", "Hello world: User rewarded")
        // Always reports true, with the reward's amount.
        rewardCallback?.invoke(true, reward.amount)
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.d("TAG", "Ad loaded")
        adLoadedCallback?.invoke()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d("TAG", "Ad loaded failed")
        // Error code -1000 becomes NoConnection, 204 becomes NoAdsToShow, and any other code
        // becomes GenericError.
        adFailedCallback?.invoke(
            when (error.code) {
                -1000 -> AdsErrorStatus.NoConnection
                204 -> AdsErrorStatus.NoAdsToShow
                else -> AdsErrorStatus.GenericError
            }
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

        // A new load is requested before the failure is reported, so the next attempt has an ad on
        // the way. The same error mapping as a load failure then applies.
        rewardedAd.loadAd()
        Log.d("REWARDEDVIDEO","onRewardedVideoAdShowFailed")
        Log.d("RVAdShowFailed","error code: ${error.code}")

        adFailedCallback?.invoke(
            when (error.code) {
                -1000 -> AdsErrorStatus.NoConnection
                204 -> AdsErrorStatus.NoAdsToShow
                else -> AdsErrorStatus.GenericError
            }
        )
    }


    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("TAG", "ad displayed")
    }

    override fun onAdHidden(ad: MaxAd) {
        Log.d("TAG", "Hello world: Ad hidden")
        // A new load is requested as soon as the ad closes. rewardCallback stays stored for later
        // rewards.
        rewardedAd.loadAd()

    }


    override fun onAdClicked(ad: MaxAd) {
        Log.d("TAG", " ad clicked")
    }

    override fun onRewardedVideoStarted(ad: MaxAd) {
        Log.d("TAG", "Rewarded started")
    }

    override fun onRewardedVideoCompleted(ad: MaxAd) {
        Log.d("TAG", "Rewarded completed")
    }
}
