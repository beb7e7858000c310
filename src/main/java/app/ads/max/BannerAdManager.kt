/*
 * Builds and hands out MAX banner views for two slots: a full-width adaptive bottom banner for the
 * SMART size, and a fixed 300 by 250 dp view for any other size, including null. getBannerView
 * creates each view when first needed, sizes it, detaches it from any earlier parent, starts
 * auto-refresh and requests a load. The manager is the listener for both views, so one shared pair
 * of callbacks reports load results for either slot. onAdHidden tears down both views and sets the
 * destroyed flags, which makes the next getBannerView call rebuild them.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes
import com.safedk.android.internal.special.SpecialsBridge

class BannerAdManager: MaxAdViewAdListener {


    // variables
    private var adLoadedCallback: (() -> Unit)? = null
    private var adLoadFailedCallback: ((AdsErrorStatus) -> Unit)? = null


    // variables
    private lateinit var bottomBannerAdView: MaxAdView
    private lateinit var mrecBannerAdView: MaxAdView
    // Set when onAdHidden destroyed the view, so that the next request builds a new one.
    private var bottomBannerAdViewDestroyed = false
    private var mrecBannerAdViewDestroyed = false




    // functions
    private fun initBottomBannerAd(
        id: String,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener
    ) {
        bottomBannerAdView = MaxAdView(id, activity)
        bottomBannerAdView.setListener(this)
        bottomBannerAdView.setRevenueListener(adRevenueListener)
        // This clears the flag so that later calls reuse this new view until the next onAdHidden.
        bottomBannerAdViewDestroyed = false
    }

    private fun initMrecBannerAd(id: String, activity: Activity, adRevenueListener: MaxAdRevenueListener) {
        mrecBannerAdView = MaxAdView(id, activity)
        mrecBannerAdView.setListener(this)
        mrecBannerAdView.setRevenueListener(adRevenueListener)
        mrecBannerAdViewDestroyed = false
    }

    fun getBannerView(
        id: String,
        activity: Activity,
        size: AdsSizes?,
        adLoadedCallback: (() -> Unit)?,
        adLoadFailedCallback: ((AdsErrorStatus) -> Unit)?,
        adRevenueListener: MaxAdRevenueListener
    ): View {

        // A null argument keeps the callback from an earlier call. Because both slots share these
        // fields, a call for one size also redirects the load results of the other.
        if (adLoadFailedCallback != null) this.adLoadFailedCallback = adLoadFailedCallback
        if (adLoadedCallback != null) this.adLoadedCallback = adLoadedCallback

        return when (size) {
            AdsSizes.SMART -> {
                // The view is built once per manager, and again after onAdHidden destroyed it. Later
                // calls reuse it, so a different id, activity or revenue listener passed later has no
                // effect.
                if (!::bottomBannerAdView.isInitialized || bottomBannerAdViewDestroyed)
                    initBottomBannerAd(id, activity, adRevenueListener)

                // The SDK gives the adaptive banner height in dp, and it is converted to pixels
                // for the layout params.
                val height = AppLovinSdkUtils.dpToPx(
                    activity,
                    MaxAdFormat.BANNER.getAdaptiveSize(activity).height
                )

                bottomBannerAdView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
                // The bottom banner is returned inside a new FrameLayout built on the application
                // context. The view is detached from any earlier wrapper first, because a view can
                // have only one parent and addView throws otherwise.
                val wrapper = FrameLayout(activity.applicationContext)
                if (bottomBannerAdView.parent != null) {
                    (bottomBannerAdView.parent as ViewGroup).removeView(bottomBannerAdView)
                }
                wrapper.addView(bottomBannerAdView)
                // Every call restarts refresh and requests a new load, even when the view is
                // reused.
                bottomBannerAdView.startAutoRefresh()
                bottomBannerAdView.loadAd()

                wrapper
            }
            else -> {
                // Any size other than SMART, null included, falls into this branch.
                if (!::mrecBannerAdView.isInitialized || mrecBannerAdViewDestroyed)
                    initMrecBannerAd(id, activity, adRevenueListener)

                // 300 by 250 dp in pixels; at density 2.0 they are 600 by 500.
                val widthPx = AppLovinSdkUtils.dpToPx(activity, 300)
                val heightPx = AppLovinSdkUtils.dpToPx(activity, 250)
                mrecBannerAdView.layoutParams = FrameLayout.LayoutParams(
                    widthPx,
                    heightPx
                )
                // The caller adds the view to its layout, so it leaves the layout of an earlier call.
                if (mrecBannerAdView.parent != null) {
                    (mrecBannerAdView.parent as ViewGroup).removeView(mrecBannerAdView)
                }
                mrecBannerAdView.startAutoRefresh()
                mrecBannerAdView.loadAd()

                mrecBannerAdView
            }
        }
    }

    override fun onAdExpanded(ad: MaxAd) {

    }

    override fun onAdCollapsed(ad: MaxAd) {

    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("MAX_BANNERS", "ad clicked...")

    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MAX_BANNERS", "ad displayed...")

    }

    /**
     * Hiding either view stops and destroys both views (those built so far).
     */
    override fun onAdHidden(ad: MaxAd) {
        // Refresh is stopped before destroy. Each isInitialized check skips a view that was never
        // built.
        if (::bottomBannerAdView.isInitialized) bottomBannerAdView.stopAutoRefresh()
        if (::mrecBannerAdView.isInitialized) mrecBannerAdView.stopAutoRefresh()
        if (::bottomBannerAdView.isInitialized) SpecialsBridge.maxAdViewDestroy(bottomBannerAdView)
        if (::mrecBannerAdView.isInitialized) SpecialsBridge.maxAdViewDestroy(mrecBannerAdView)
        // Both flags are set even for a view that was never built. That view is built on first
        // request anyway, because its isInitialized check also fails.
        bottomBannerAdViewDestroyed = true
        mrecBannerAdViewDestroyed = true
        Log.d("MAX_BANNERS", "ad hidden...")

    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {

        // Error code 204 becomes NoAdsToShow, -1000 becomes NoConnection, and any other code
        // becomes GenericError. When no callback is stored, the failure is only logged.
        adLoadFailedCallback?.invoke(
            when (error.code) {
                204 -> AdsErrorStatus.NoAdsToShow
                -1000 -> AdsErrorStatus.NoConnection
                else -> AdsErrorStatus.GenericError
            }
        )

        Log.d("MAX_BANNERS", "ad load failed...")

    }

    override fun onAdLoaded(ad: MaxAd) {
        // This fires for either view, so the callback cannot tell which slot loaded.
        adLoadedCallback?.invoke()
        Log.d("MAX_BANNERS", "ad loaded...")

    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }


}
