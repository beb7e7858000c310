package com.eltetor.mobileadssdk.internal

/**
 * Notifies the presenter once when playback reports completion.
 */
internal class ReadyListener(private val presenter: VideoAdPresenter) : () -> Unit {
    override fun invoke() {
        // The ready flag makes repeated completion reports call onVideoCompleted only once.
        if (!presenter.ready) {
            presenter.ready = true
            presenter.onVideoCompleted()
        }
    }
}
