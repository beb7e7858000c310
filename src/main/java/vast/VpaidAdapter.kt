package vast

import com.eltetor.mobileadssdk.internal.VpaidAdPresenter

/**
 * Adapts [VpaidAdPresenter] to handle VPAID ad events from [com.eltetor.mobileadssdk.common.VpaidJsInterface].
 *
 * @property view The [VpaidAdPresenter] instance managing the ad.
 */
internal class VpaidAdapter(private val view: VpaidAdPresenter) :
    com.eltetor.mobileadssdk.common.VpaidJsInterface.VpaidEventListener() {
    /**
     * Handles the ad impression event.
     */
    override fun onAdImpression() {
        view.trackImpression()
    }

    /**
     * Handles the ad duration change event.
     *
     * @param value The ad duration.
     */
    override fun onAdDurationChange(value: Int) {
        // duration holds the duration the ad reports. AdViewListener uses it as the progress
        // duration for non-interstitial ads.
        view.duration = value
    }

    /**
     * Handles the ad click-through event, initiating a jump to the specified URL.
     *
     * @param url Optional click URL.
     * @param id Optional click ID (unused).
     * @param playerHandles Unused.
     */
    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // Click-through is handled once per view: the flag is never cleared here, so later clicks
        // are ignored.
        if (view.clickTagJumpStarted) return
        view.clickTagJumpStarted = true
        // With no click URL from the ad, the ad tag URL is opened instead.
        val clickUrl = url ?: view.adData.clickThroughUrl
        val adData = view.adData
        // Click tracking and the AD_CLICKED event both fire before the URL is opened.
        vast.TrackingEvent.TrackingEventDispatcher.fireProgressEvents(
            adData.clickTrackers,
            adData,
            view.adPosition
        )
        com.eltetor.mobileadssdk.internal.EventBus.dispatchEvent(
            view.trackingId,
            com.eltetor.mobileadssdk.internal.EventBus.AdEvent.AdEventType.AD_CLICKED
        )
        view.openClickUrl(clickUrl)
    }

    /**
     * Handles ad volume change event.
     *
     * @param value Volume level; 0 indicates muted.
     */
    override fun onAdVolumeChange(volume: Int) {
        // A volume of 0 counts as muted.
        val isMuted = volume == 0
        // The view is notified only when the muted state actually changes, so repeated equal
        // volumes do nothing.
        if (view.adData.muted != isMuted) {
            view.adData.muted = isMuted
            if (isMuted) view.markMuted() else view.markUnmuted()
        }
    }

    /**
     * Handles ad paused event.
     */
    override fun onAdPaused() {
        if (view.isFirstPauseAfterMidpointFired) {
            view.isFirstPauseAfterMidpointFired = false
        } else {
            view.isFirstPauseAfterThirdQuartileFired = true
        }
        view.pauseAd()
    }

    /**
     * Handles the ad playing event.
     */
    override fun onAdPlaying() {
        if (view.isFirstResumeAfterThirdQuartileFired) {
            view.isFirstResumeAfterThirdQuartileFired = false
        } else {
            view.isFirstPauseAfterThirdQuartileFired = false
        }
        view.resumeAd()
    }

    /**
     * Handles the ad video completion event.
     */
    override fun onAdVideoComplete() {
        // Completion is forwarded only once; videoCompleted stays set, so repeated complete events are
        // ignored.
        if (!view.videoCompleted) {
            view.videoCompleted = true
            view.onVideoCompleted()
        }
    }

    /**
     * Handles the ad video first quartile event.
     */
    override fun onAdVideoFirstQuartile() {
        view.trackFirstQuartile()
    }

    /**
     * Handles the ad video midpoint event.
     */
    override fun onAdVideoMidpoint() {
        view.trackMidpoint()
    }

    /**
     * Handles the ad video start event.
     */
    override fun onAdVideoStart() {
        view.trackStart()
    }

    /**
     * Handles the ad video third quartile event.
     */
    override fun onAdVideoThirdQuartile() {
        view.trackThirdQuartile()
    }
}
