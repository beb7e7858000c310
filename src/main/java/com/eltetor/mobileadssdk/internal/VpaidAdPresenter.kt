/*
 * Plays a VPAID creative in a web view taken from the base presenter's contentView. loadAd wires
 * that view's progress, event, failure and duration callbacks, then keeps it as vpaidPlayer; the
 * mute, pause and finish overrides act only through that field. Each progress position is stored
 * in adPosition, fed to trackProgress and passed to the listener, and failures fire the ad's error
 * trackers at that stored position. The public flag fields are shared with the VpaidAdapter built
 * from this presenter.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import vast.VideoAdView
import vast.AdPresenter
import vast.AdState
import vast.TrackingEvent.TrackingEventDispatcher
import vast.VpaidAdapter

/**
 * Progress, duration and failures arrive through vpaidWebView callbacks that are wired in loadAd.
 */
internal class VpaidAdPresenter(
    view: VideoAdView,
    context: Context
) : AdPresenter(view, context) {

    var vpaidPlayer: VpaidWebView? = null
    // Set by VpaidAdapter from the VPAID events.
    var clickTagJumpStarted = false
    var videoCompleted = false
    var isFirstPauseAfterMidpointFired = false
    var isFirstPauseAfterThirdQuartileFired = false
    var isFirstResumeAfterThirdQuartileFired = false
    var started = false
    var firstQuartile = false
    var midpoint = false
    var thirdQuartile = false

    override fun markUnmuted() {
        super.markUnmuted()
        // VPAID volume runs from 0 to 1, so unmuting sends full volume and muting sends 0; before
        // loadAd has set vpaidPlayer, nothing reaches the page.
        vpaidPlayer?.setAdVolume(1)
    }

    override fun markMuted() {
        super.markMuted()
        vpaidPlayer?.setAdVolume(0)
    }

    /**
     * requestCanSkip asks the page whether the ad can be skipped. If so, it is skipped. Otherwise
     * the web view is released and the ad is finished or reported finished.
     */
    override fun markPaused() {
        super.markPaused()
        vpaidPlayer?.let { player ->
            player.requestCanSkip {
                // Inside the requestCanSkip callback, the receiver this is the page's answer: true
                // when the ad may be skipped now.
                if (this) {
                    vpaidPlayer?.skip()
                } else {
                    vpaidPlayer?.finish()

                    // With a companion creative, view.onClose is posted to the main looper, so it
                    // runs on the main thread after this callback returns. The companion's
                    // creativeView trackers fire at once, and the base finishAd is not called on
                    // this path.
                    companionCreative?.let { companion ->
                        Handler(Looper.getMainLooper()).post { notifyFinished() }

                        TrackingEventDispatcher.fireProgressEvents(companion.creativeViewTrackers, companion.parentVastAdData)
                    } ?: run {
                        // Without a companion, finishAd releases the web view and then finishes
                        // the ad through the base class.
                        finishAd()
                    }
                }
            }
        }
    }

    private fun notifyFinished() {
        view.onClose()
    }

    override fun finishAd() {
        // The web view is released before the base class finishes the ad.
        vpaidPlayer?.finish()
        super.finishAd()
    }

    /**
     * One adapter per presenter, built with this presenter so that it can reach the flag fields
     * above; loadAd hands it to the web view.
     */
    private val vpaidEvents = VpaidAdapter(this)

    override fun loadAd(adData: AdState) {
        super.loadAd(adData)

        // A null contentView skips all wiring and falls through to the elvis branch at the end,
        // which reports VPAID_IS_NULL.
        val vpaidWebView = contentView
        vpaidWebView?.let {
            // This listener only tracks progress and notifies. It never updates the quartile
            // flags.
            vpaidWebView.onProgress = {
                val position = this
                adPosition = position
                trackProgress(position)

                if (this@VpaidAdPresenter.adData.type == AdSlot.AdType.INTERSTITIAL && position >= 5000) {
                    // The reward check runs on every progress tick, so an interstitial calls
                    // onReward on each tick at or past 5000; for example, ticks at 4900, 5000 and
                    // 5100 call it on the last two.
                    rewardListener?.onReward()
                }

                listener?.onProgress(position)
            }

            // The page's VPAID events go to vpaidEvents rather than to this class.
            vpaidWebView.setVpaidEventListener(vpaidEvents)

            // onError reports a show failure, while onLoadError dispatches a load-failure event
            // at INFO level. Both fire error trackers with VPAID_ERROR at the last known position.
            vpaidWebView.setVpaidFailListener(object : VpaidWebView.VpaidFailListener {
                override fun onError(message: String) {
                    reportShowFailure(message)
                    TrackingEventDispatcher.fireProgressEvents(
                        adData.errorTrackers,
                        adData,
                        adPosition,
                        err = VastErrorCode.VPAID_ERROR
                    )
                }

                override fun onLoadError(message: String) {
                    // A load failure is not a show failure: it goes out on the EventBus under this
                    // presenter's trackingId instead of through reportShowFailure.
                    EventBus.dispatchEvent(
                        trackingId,
                        EventBus.AdEvent.AdEventType.AD_LOAD_FAILED,
                        message,
                        Log.INFO
                    )
                    TrackingEventDispatcher.fireProgressEvents(
                        adData.errorTrackers,
                        adData,
                        adPosition,
                        err = VastErrorCode.VPAID_ERROR
                    )
                }
            })

            vpaidWebView.requestDuration {
                // The duration is set whenever the page answers; the receiver this is that answer.
                duration = this
            }

            // vpaidPlayer is set only when vpaidWebView exists. Otherwise a failure is reported, and
            // later volume, pause and finish calls do nothing.
            vpaidPlayer = vpaidWebView
        } ?: reportShowFailure(ErrorMessage.VPAID_IS_NULL.message)
    }

    /**
     * Unlike VideoAdPresenter, this has no started guard. The flag is set after the base call.
     */
    override fun pauseAd() {
        super.pauseAd()
        finished = true
    }

    override fun resumeAd() {
        super.resumeAd()
        // This pairs with pauseAd, so finished is false after any resume, including one that
        // follows a pause.
        finished = false
    }
}
