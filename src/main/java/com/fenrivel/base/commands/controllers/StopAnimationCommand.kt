/*
 * Cancels the splash Lottie animation in the given activity; the view with lottieAnimationId must
 * exist, or the !! throws.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import co.tamatem.vipbaloot.R
import com.airbnb.lottie.LottieAnimationView
import command.Command

class StopAnimationCommand(
    private val activity: Activity
) : Command {

    override fun execute() {
        stopAnimation()
    }

    private fun stopAnimation() {
        val animationView: LottieAnimationView = activity.findViewById(R.id.lottieAnimationId)!!
        animationView.cancelAnimation()
    }
}
