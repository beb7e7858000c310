package com.eltetor.mobileadssdk.internal

/**
 * Stores the reported video duration on the presenter.
 */
internal class DurationListener(private val presenter: VideoAdPresenter) : (Int) -> Unit {
    /**
     * Each call overwrites duration. Progress handlers skip percent checks while it is -1.
     */
    override fun invoke(duration: Int) {
        presenter.duration = duration
    }
}
