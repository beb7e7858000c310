/*
 * Gates the launch flow on network access. When NetworkHelper reports a connection, it logs,
 * tracks "internet_available" and calls onAvailable. When there is none, it tracks
 * "internet_unavailable" and shows an alert on the UI thread whose Retry button runs the whole
 * check again. onAvailable is only reached once a check succeeds.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import co.tamatem.vipbaloot.R
import com.fenrivel.base.analytics.Analytics
import com.fenrivel.utils.helpers.AlertHelper
import command.Command
import logging.AppLogger
import network.NetworkHelper

class InternetCheckCommand(

    private var activity: Activity,
    private var onAvailable: () -> Unit

) : Command {

    private fun showNoConnectionAlert() {
        // get internet connection alert contents
        val title = activity.resources.getString(R.string.alert_title_NoConnection)
        val message = activity.resources.getString(R.string.alert_message_NoConnection)
        val retryButton = activity.resources.getString(R.string.alert_button_Retry)

        val retryRunnable = Runnable { retryCheck() }

        AlertHelper.showAlert(
            title,
            message,
            retryButton,
            retryRunnable,
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    /**
     * Each retry goes back through execute, so every failed retry logs and tracks another
     * unavailable event and shows a new alert.
     */
    private fun retryCheck() = execute()

    override fun execute() {

        // On success, onAvailable is called on whatever thread called execute, not forced onto the
        // UI thread.
        if (NetworkHelper.isInternetAvailable(activity)) {

            AppLogger.logMessage(activity, "Internet is available")
            Analytics.trackFirebaseEvent("internet_available", null)

            // notify
            onAvailable()

        } else {

            AppLogger.logMessage(activity, "Internet is not available")
            Analytics.trackFirebaseEvent("internet_unavailable", null)

            // show prompt
            activity.runOnUiThread { showNoConnectionAlert() }
        }
    }
}
