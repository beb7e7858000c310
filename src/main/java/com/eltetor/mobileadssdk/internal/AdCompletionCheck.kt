package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

/**
 * Checks the controller and the session separately with the same rule, and both may act in one
 * call. Only an interstitial that is not paused or completed, with position above 0 and below
 * duration, keeps playing. Every other case finishes, including a null position or zero duration.
 */
internal class AdCompletionCheck(private val listener: AdViewListener) : () -> Unit {

    override fun invoke() {
        val controller = listener.adController
        if (controller != null) {
            if (controller.position != null) {
                if (controller.position!! > 0 && controller.duration > 0) {
                    if (!controller.paused && !controller.completed && controller.adSlot().type == AdSlot.AdType.INTERSTITIAL) {
                        if (controller.position!! < controller.duration) controller.keepPlaying() else controller.finish()
                    } else {
                        controller.finish()
                    }
                } else {
                    controller.finish()
                }
            } else {
                controller.finish()
            }
        }
        val session = listener.adSession
        if (session != null) {
            if (session.position != null) {
                if (session.position!! > 0 && session.duration > 0) {
                    if (!session.paused && !session.completed && session.adSlot().type == AdSlot.AdType.INTERSTITIAL) {
                        if (session.position!! < session.duration) session.keepPlaying() else session.finish()
                    } else {
                        session.finish()
                    }
                } else {
                    session.finish()
                }
            } else {
                session.finish()
            }
        }
    }
}
