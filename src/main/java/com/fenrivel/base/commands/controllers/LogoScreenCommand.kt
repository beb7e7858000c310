package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import co.tamatem.vipbaloot.R
import command.Command
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * Shows the company logo for the configured delay, then calls onComplete, on the success path or
 * from the catch.
 */
class LogoScreenCommand(

    val activity: Activity,
    var onComplete: () -> Unit

) : Command {

    override fun execute() {

        try {
            // Get the splash background view
            val imageView = activity.findViewById<View>(R.id.splashBackgroundId) as ImageView

            // Get the timeout interval
            val screenTimeout = activity.resources.getInteger(R.integer.COMPANY_SCREEN_DELAY_MILLISECONDS).toLong()

            // Show the company logo for screenTimeout milliseconds, then complete
            CoroutineScope(Dispatchers.Main).launch {

                // Load the image from the resources
                // getIdentifier returns 0 when no drawable named company_logo exists. In that
                // case, or with a delay of 0 or less, no logo is shown and onComplete runs at
                // once.
                val resId = activity.resources.getIdentifier("company_logo", "drawable", activity.packageName)
                if (resId != 0 && screenTimeout > 0) {
                    imageView.setImageResource(resId)
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER

                    // delay
                    delay(screenTimeout)
                }

                // loading finished
                onComplete()
            }
        } catch (e: Exception) {

            // log the error and continue
            AppLogger.logException(activity, e, true)
            // Exceptions thrown inside the launched coroutine are not caught here. This only
            // covers the lookups made before launch.
            onComplete()
        }
    }
}
