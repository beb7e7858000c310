/*
 * Turns each playback position report into presenter tracking calls: the first report sets started
 * and fires start and impression tracking, each report goes to onProgress, and once a duration is
 * known each quartile fires once, guarded by the presenter's flags.
 */
package com.eltetor.mobileadssdk.internal

/**
 * Tracks start, impression and quartile events from the playback position.
 */
internal class ProgressListener(private val presenter: VideoAdPresenter) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Call start tracker
        if (!presenter.started) {
            presenter.started = true
            presenter.trackStart()
            presenter.trackImpression()
        }

        // Check for quartile events
        presenter.onProgress(position)
        val duration = presenter.duration

        // A duration of -1 means none is known yet, so quartiles wait; position 3000 of duration
        // 10000 gives 0.3, firing only the first quartile.
        if (duration != -1) {
            val percent = position / duration.toFloat()
            if (percent >= 0.25f && !presenter.firstQuartile) {
                presenter.firstQuartile = true
                presenter.trackFirstQuartile()
            }
            if (percent >= 0.5f && !presenter.midpoint) {
                presenter.midpoint = true
                presenter.trackMidpoint()
            }
            if (percent >= 0.75f && !presenter.thirdQuartile) {
                presenter.thirdQuartile = true
                presenter.trackThirdQuartile()
            }
        }
    }
}
