package com.eltetor.mobileadssdk.internal

/**
 * Tracks start, impression and quartile events from the playback position.
 */
internal class ProgressListener(private val adView: VideoAdView) : (Int) -> Unit {
    /**
     * Runs on every progress report. Each flag makes its event fire at most once, and a single
     * large jump in position can fire several quartiles in one call.
     */
    override fun invoke(position: Int) {
        // Call start tracker
        if (!adView.started) {
            // The flag is set before tracking, so a nested progress call cannot track start or
            // impression twice.
            adView.started = true
            adView.trackStart()
            adView.trackImpression()
        }

        // Check for quartile events
        adView.onProgress(position)
        val duration = adView.duration

        // A duration of -1 means it is unknown, so quartile checks wait. For example, 3000 of
        // 10000 gives 0.3, which fires only the first quartile.
        if (duration != -1) {
            val percent = position / duration.toFloat()
            if (percent >= 0.25f && !adView.firstQuartile) {
                adView.firstQuartile = true
                adView.trackFirstQuartile()
            }
            if (percent >= 0.5f && !adView.midpoint) {
                adView.midpoint = true
                adView.trackMidpoint()
            }
            if (percent >= 0.75f && !adView.thirdQuartile) {
                adView.thirdQuartile = true
                adView.trackThirdQuartile()
            }
        }
    }
}
