/*
 * Wraps a VideoAdPresenter as the player's completion callback and forwards the first completion
 * report to onVideoCompleted.
 */
package com.eltetor.mobileadssdk.internal

/**
 * Notifies the presenter once when playback reports completion.
 */
internal class CompletionListener(private val presenter: VideoAdPresenter) : () -> Unit {
    override fun invoke() {
        // The completed flag makes repeated completion reports call onVideoCompleted only once.
        if (!presenter.completed) {
            presenter.completed = true
            presenter.onVideoCompleted()
        }
    }
}
