package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

/**
 * Checks the controller and the session separately with the same rule, and both may act in one
 * call. Only an interstitial that is not paused or completed, with position above 0 and below
 * duration, keeps playing. Every other case finishes, including a null position or zero duration.
 */
internal class AdCompletionCheck(private val listener: AdViewListener) : () -> Unit {

    override fun invoke() {
        val controller = listener.videoAdPresenter
        if (controller != null) {
            if (controller.adPosition != null) {
                if (controller.adPosition!! > 0 && controller.duration > 0) {
                    if (!controller.paused && !controller.completed && controller.adData.type == AdSlot.AdType.INTERSTITIAL) {
                        if (controller.adPosition!! < controller.duration) controller.markPaused() else controller.finishAd()
                    } else {
                        controller.finishAd()
                    }
                } else {
                    controller.finishAd()
                }
            } else {
                controller.finishAd()
            }
        }
        val session = listener.vpaidAdPresenter
        if (session != null) {
            if (session.adPosition != null) {
                if (session.adPosition!! > 0 && session.duration > 0) {
                    if (!session.paused && !session.completed && session.adData.type == AdSlot.AdType.INTERSTITIAL) {
                        if (session.adPosition!! < session.duration) session.markPaused() else session.finishAd()
                    } else {
                        session.finishAd()
                    }
                } else {
                    session.finishAd()
                }
            } else {
                session.finishAd()
            }
        }
    }
}
