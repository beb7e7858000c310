/*
 * Builds the splash screen inside a container. A full-size background image goes underneath, with
 * a full-size Lottie animation added above it. The animation first plays from the start frame to
 * the end of the composition. After that, each end replays only the start-to-finish frame range,
 * so the tail loops until HideSplashScreenCommand cancels it and removes both views by their ids.
 */
package com.fenrivel.base.commands.controllers

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import co.tamatem.vipbaloot.R
import com.airbnb.lottie.LottieAnimationView
import command.Command

class SplashAnimationCommand(

    private val activity: Activity,
    private val context: Context,
    private var viewContainer: View

) : Command {

    /**
     * viewContainer must be a FrameLayout, or the cast throws.
     */
    private fun showLottieAnimation() =
        with(viewContainer as FrameLayout) {
            // Each child gets its own LayoutParams instance, both set to fill the container.
            val viewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val imageParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val lottieView = LottieAnimationView(context)
            val imageView = ImageView(context)

            // HideSplashScreenCommand looks the views up by these two ids, so the ids must match
            // there.
            lottieView.id = R.id.lottie_animation_view_id
            lottieView.layoutParams = viewParams
            // The animation and its image assets are loaded from the app's assets, from data.json
            // and the images/ folder.
            lottieView.setAnimation("data.json")
            lottieView.setImageAssetsFolder("images/")
            imageView.id = R.id.splash_background_view_id
            imageView.setImageResource(R.drawable.screen)
            imageView.layoutParams = imageParams
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Add order sets draw order, so the image is drawn beneath the animation.
            addView(imageView)
            addView(lottieView)

            // get frame positions
            val minFrame = context.resources.getInteger(R.integer.LOTTIE_ANIMATION_FRAME_START)
            val maxFrame = context.resources.getInteger(R.integer.LOTTIE_ANIMATION_FRAME_FINISH)
            // Only the lower bound is set for the first pass. With a start of 30 and a finish of
            // 90, the first play runs from 30 to the composition's last frame, and each later play
            // runs from 30 to 90.
            lottieView.setMinFrame(minFrame)
            // The animation plays even when the device has system animations turned off.
            lottieView.setIgnoreDisabledSystemAnimations(true)

            // replay between the frame positions when the animation ends
            lottieView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                // Restarting from this end callback creates a loop that has no exit of its own. It
                // keeps going until cancelAnimation is called elsewhere.
                override fun onAnimationEnd(animation: Animator) {
                    lottieView.setMinAndMaxFrame(minFrame, maxFrame)
                    lottieView.playAnimation()
                }
            })

            // animate
            lottieView.playAnimation()
        }

    override fun execute() {

        showLottieAnimation()
    }

}
