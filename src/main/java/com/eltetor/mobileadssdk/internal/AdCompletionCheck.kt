package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

/**
 * Checks the video presenter and the VPAID presenter separately with the same rule, and both may
 * act in one call. Only an interstitial that is not paused or completed, with position above 0 and below
 * duration, keeps playing. Every other case finishes, including a null position or zero duration.
 */
internal class AdCompletionCheck(private val listener: AdViewListener) : () -> Unit {

    override fun invoke() {
        val videoPresenter = listener.videoAdPresenter
        if (videoPresenter != null) {
            if (videoPresenter.adPosition != null) {
                if (videoPresenter.adPosition!! > 0 && videoPresenter.duration > 0) {
                    if (!videoPresenter.paused && !videoPresenter.completed && videoPresenter.adData.type == AdSlot.AdType.INTERSTITIAL) {
                        if (videoPresenter.adPosition!! < videoPresenter.duration) videoPresenter.markPaused() else videoPresenter.finishAd()
                    } else {
                        videoPresenter.finishAd()
                    }
                } else {
                    videoPresenter.finishAd()
                }
            } else {
                videoPresenter.finishAd()
            }
        }
        val vpaidPresenter = listener.vpaidAdPresenter
        if (vpaidPresenter != null) {
            if (vpaidPresenter.adPosition != null) {
                if (vpaidPresenter.adPosition!! > 0 && vpaidPresenter.duration > 0) {
                    if (!vpaidPresenter.paused && !vpaidPresenter.completed && vpaidPresenter.adData.type == AdSlot.AdType.INTERSTITIAL) {
                        if (vpaidPresenter.adPosition!! < vpaidPresenter.duration) vpaidPresenter.markPaused() else vpaidPresenter.finishAd()
                    } else {
                        vpaidPresenter.finishAd()
                    }
                } else {
                    vpaidPresenter.finishAd()
                }
            } else {
                vpaidPresenter.finishAd()
            }
        }
    }
}
