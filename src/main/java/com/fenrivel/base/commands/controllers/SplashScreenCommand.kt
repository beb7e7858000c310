/*
 * Shows the splash background image and plays a Lottie animation, then holds the splash until
 * PreferenceStore reports ready. When the first play ends, the listener calls onComplete if the
 * store is ready. Otherwise it replays frames 60 to 120, and because the listener stays attached,
 * the end of each replay checks again. The loop lasts until the store is ready.
 */
package com.fenrivel.base.commands.controllers

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import co.tamatem.vipbaloot.R
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.utils.helpers.PreferenceStore
import command.Command

class SplashScreenCommand(
    private val activity: Activity,
    private val context: Context,
    val onComplete: () -> Unit
) : Command {


    override fun execute() {
        playSplashAnimation()
    }

    private fun playSplashAnimation() {

        // Find the views using the findViewById method
        val splashImageView = activity.findViewById<ImageView>(R.id.splashBackgroundId)!!
        // Both views must exist in the activity's current layout; the !! throws if either id is
        // missing.
        val splashLottieView = activity.findViewById<LottieAnimationView>(R.id.lottieAnimationId)!!

        // Set the background image
        splashImageView.setImageResource(R.drawable.screen)
        splashImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // Set up the Lottie animation
        splashLottieView.setAnimation("data.json")
        // Plays the animation even when system animations are turned off on the device.
        splashLottieView.setIgnoreDisabledSystemAnimations(true)
        splashLottieView.setImageAssetsFolder("images/")
        splashLottieView.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationEnd(animation: Animator) {

                when (PreferenceStore.getInstance().isReady()) {

                    true -> onComplete()
                    else -> {
                        // Later plays are limited to this frame range rather than running the
                        // whole animation.
                        splashLottieView.setMinAndMaxFrame(60, 120)
                        splashLottieView.playAnimation()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }

        })

        // Start the animation
        splashLottieView.playAnimation()
    }

}
