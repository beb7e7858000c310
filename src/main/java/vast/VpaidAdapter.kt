package vast

import com.eltetor.mobileadssdk.internal.VpaidAdPresenter

/**
 * Adapts [VpaidAdPresenter] to handle VPAID ad events from [com.eltetor.mobileadssdk.common.VpaidJsInterface].
 *
 * @property presenter The [VpaidAdPresenter] instance managing the ad.
 */
internal class VpaidAdapter(private val presenter: VpaidAdPresenter) :
    com.eltetor.mobileadssdk.common.VpaidJsInterface.VpaidEventListener() {
    /**
     * Handles the ad impression event.
     */
    override fun onAdImpression() {
        presenter.trackImpression()
    }

    /**
     * Handles the ad duration change event.
     *
     * @param value The ad duration.
     */
    override fun onAdDurationChange(value: Int) {
        // duration holds the duration the ad reports. AdViewListener uses it as the progress
        // duration for non-interstitial ads.
        presenter.duration = value
    }

    /**
     * Handles the ad click-through event, initiating a jump to the specified URL.
     *
     * @param url Optional click URL.
     * @param id Optional click ID (unused).
     * @param playerHandles Unused.
     */
    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // Click-through is handled once per presenter: the flag is never cleared here, so later clicks
        // are ignored.
        if (presenter.clickTagJumpStarted) return
        presenter.clickTagJumpStarted = true
        // With no click URL from the ad, the ad tag URL is opened instead.
        val clickUrl = url ?: presenter.adData.clickThroughUrl
        val adData = presenter.adData
        // Click tracking and the AD_CLICKED event both fire before the URL is opened.
        vast.TrackingEvent.TrackingEventDispatcher.fireProgressEvents(
            adData.clickTrackers,
            adData,
            presenter.adPosition
        )
        com.eltetor.mobileadssdk.internal.EventBus.dispatchEvent(
            presenter.trackingId,
            com.eltetor.mobileadssdk.internal.EventBus.AdEvent.AdEventType.AD_CLICKED
        )
        presenter.openClickUrl(clickUrl)
    }

    /**
     * Handles ad volume change event.
     *
     * @param volume Volume level; 0 indicates muted.
     */
    override fun onAdVolumeChange(volume: Int) {
        // A volume of 0 counts as muted.
        val isMuted = volume == 0
        // The presenter is notified only when the muted state actually changes, so repeated equal
        // volumes do nothing.
        if (presenter.adData.muted != isMuted) {
            presenter.adData.muted = isMuted
            if (isMuted) presenter.markMuted() else presenter.markUnmuted()
        }
    }

    /**
     * Handles ad paused event.
     */
    override fun onAdPaused() {
        if (presenter.isFirstPauseAfterMidpointFired) {
            presenter.isFirstPauseAfterMidpointFired = false
        } else {
            presenter.isFirstPauseAfterThirdQuartileFired = true
        }
        presenter.pauseAd()
    }

    /**
     * Handles the ad playing event.
     */
    override fun onAdPlaying() {
        if (presenter.isFirstResumeAfterThirdQuartileFired) {
            presenter.isFirstResumeAfterThirdQuartileFired = false
        } else {
            presenter.isFirstPauseAfterThirdQuartileFired = false
        }
        presenter.resumeAd()
    }

    /**
     * Handles the ad video completion event.
     */
    override fun onAdVideoComplete() {
        // Completion is forwarded only once; videoCompleted stays set, so repeated complete events are
        // ignored.
        if (!presenter.videoCompleted) {
            presenter.videoCompleted = true
            presenter.onVideoCompleted()
        }
    }

    /**
     * Handles the ad video first quartile event.
     */
    override fun onAdVideoFirstQuartile() {
        presenter.trackFirstQuartile()
    }

    /**
     * Handles the ad video midpoint event.
     */
    override fun onAdVideoMidpoint() {
        presenter.trackMidpoint()
    }

    /**
     * Handles the ad video start event.
     */
    override fun onAdVideoStart() {
        presenter.trackStart()
    }

    /**
     * Handles the ad video third quartile event.
     */
    override fun onAdVideoThirdQuartile() {
        presenter.trackThirdQuartile()
    }
}
