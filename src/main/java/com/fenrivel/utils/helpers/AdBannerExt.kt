/*
 * Adds and removes an ad banner at the bottom of the FrameLayout that holds the web view, and
 * moves the web view's bottom margin to make room for it. showBanner first removes any existing
 * banner and resets the margin, then asks the AdsManager for a new banner. On success the banner
 * gets R.id.ad_banner_id, which is how removeBanner finds it later. Margin changes wait for the
 * next pre-draw so measured heights are available, and each path reports to the optional
 * CallbackContext.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import advertising.AdsManager
import co.tamatem.vipbaloot.R
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.external.ads.core.AdsSizes
import logging.AppLogger
import org.apache.cordova.CallbackContext

/**
 * Posts the removal to the UI thread. callbackContext gets success whether or not a banner was
 * attached.
 */
fun Activity.hideBanner(webView: View,
                        adsManager: AdsManager,
                        adjustMargin: Boolean,
                        callbackContext: CallbackContext?) {
    runOnUiThread {
        removeBanner(webView, adjustMargin, this, adsManager, callbackContext)
    }
}

private fun removeBanner(webView: View,
                         adjustMargin: Boolean,
                         activity: Activity,
                         adsManager: AdsManager,
                         callbackContext: CallbackContext?) {
    // The web view's parent must be a FrameLayout, or this cast throws ClassCastException.
    val parent = webView.parent as FrameLayout

    if (adjustMargin) {
        BannerPositioner.applyBannerMargin(webView, activity, 0, Gravity.BOTTOM)
    }

    // A null result means no banner carrying the id set in loadBannerAd is attached.
    val bannerView = parent.findViewById<View>(R.id.ad_banner_id)
    if (bannerView == null) {
        AppLogger.log(activity, "No banner to remove")
    } else {
        parent.removeView(bannerView)
        adsManager.destroyBanner(bannerView)
        AppLogger.log(activity, "Banner removed")
    }

    callbackContext?.success()
}

/**
 * Runs runnable once, before the next draw, then unregisters itself. Returning true lets that draw
 * go ahead.
 */
fun View.runOnNextPreDraw(runnable: Runnable) {
    viewTreeObserver.addOnPreDrawListener(
        object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                runnable.run()
                viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        }
    )
}

fun Activity.showBanner(
    webView: View,
    adsManager: AdsManager,
    id: String,
    callbackContext: CallbackContext?
) {
    val parent = webView.parent as FrameLayout
    // Both calls go through runOnUiThread, so the old banner is removed before the new one is
    // requested.
    hideBanner(webView, adsManager, true, null)

    runOnUiThread {
        loadBannerAd(adsManager, id, this@showBanner, parent, webView, callbackContext)
    }
}

private fun loadBannerAd(adsManager: AdsManager,
                         id: String,
                         activity: Activity,
                         parentLayout: FrameLayout,
                         webView: View,
                         callbackContext: CallbackContext?) {
    // lateinit lets the callbacks below refer to the view that createBanner returns.
    lateinit var bannerAd: View
    bannerAd =
            adsManager.createBanner(
                id,
                activity,
                AdsSizes.SMART,
                {
                    // If the UI activity is no longer active, the banner is destroyed instead of
                    // attached, and the margin is reset to 0.
                    if (UIActivity.isActive) {
                        AppLogger.log(activity, "Showing banner success")
                        parentLayout.addView(bannerAd)
                        // Deferred so that bannerAd.measuredHeight reflects the view just added.
                        webView.runOnNextPreDraw {
                            BannerPositioner.applyBannerMargin(
                                webView,
                                activity,
                                bannerAd.measuredHeight,
                                Gravity.BOTTOM
                            )
                        }
                        val layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        bannerAd.id = R.id.ad_banner_id // set id
                        bannerAd.layoutParams =
                            layoutParams
                    } else {
                        webView.runOnNextPreDraw {
                            adsManager.destroyBanner(bannerAd)
                            BannerPositioner.applyBannerMargin(webView, activity, 0, Gravity.BOTTOM)
                        }
                    }

                    callbackContext?.success()
                },
                { errorCode ->
                    AppLogger.log(activity, "Showing banner failed with ${errorCode} code")
                    webView.runOnNextPreDraw {
                        // On failure, a banner that already has height keeps the margin matching
                        // its height. Otherwise the margin goes back to 0.
                        if (bannerAd.height > 0) {
                            BannerPositioner.applyBannerMargin(
                                    webView,
                                    activity,
                                    bannerAd.measuredHeight,
                                    Gravity.BOTTOM
                            )
                        } else {
                            BannerPositioner.applyBannerMargin(webView, activity, 0, Gravity.BOTTOM)
                        }
                    }
                    // The error code is passed to the callback as its string form.
                    callbackContext?.error(errorCode.toString())
                }
            )
}
