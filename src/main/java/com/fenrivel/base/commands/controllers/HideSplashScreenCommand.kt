/*
 * Removes the splash views that SplashAnimationCommand adds, by looking them up through the same
 * two view ids. It then sets the activity's requested orientation from the DEFAULT_ORIENTATION
 * string.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import co.tamatem.vipbaloot.R
import com.airbnb.lottie.LottieAnimationView
import command.Command
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HideSplashScreenCommand(

    private val activity: Activity,
    private var viewContainer: View

) : Command {

    /**
     * viewContainer must be a FrameLayout, or the cast throws.
     */
    private fun hideSplashScreen() =
        with(viewContainer as FrameLayout) {
            val lottieView = activity.findViewById<LottieAnimationView>(R.id.lottie_animation_view_id)
            val imageView = activity.findViewById<ImageView>(R.id.splash_background_view_id)

            // Either view may be missing, for example if the splash was never shown. Nothing is
            // removed when both are missing.
            if (lottieView != null || imageView != null) {
                lottieView?.cancelAnimation()
                // The removal is posted to the main dispatcher, so it happens after this method
                // returns, not during it.
                GlobalScope.launch(Dispatchers.Main) {
                    removeView(lottieView)
                    removeView(imageView)
                }
            }

            // set default orientation
            when (activity.getString(R.string.DEFAULT_ORIENTATION)) {
                "portrait" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                "landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }

    /**
     * Any DEFAULT_ORIENTATION value other than "portrait" or "landscape" leaves the orientation
     * unspecified.
     */
    override fun execute() {

        hideSplashScreen()
    }

}
