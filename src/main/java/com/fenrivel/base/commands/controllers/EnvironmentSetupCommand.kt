package com.fenrivel.base.commands.controllers

import android.app.Activity
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.AppSettings
import com.fenrivel.base.analytics.Analytics
import com.fenrivel.utils.files.Manage
import com.fenrivel.utils.json.JSONModify
import command.Command
import logging.AppLogger

/**
 * Writes the server addresses from AppSettings into the bundle's env.json placeholders. onSuccess runs only when the result
 * is not failed. A failed result shows a retry dialog.
 */
class EnvironmentSetupCommand(
    private val activity: Activity,
    private val onSuccess: () -> Unit
) : Command {

    override fun execute() {

        AppLogger.log(activity, "Setting up environment...", true)

        val storage = Manage(activity)

        val configWriter = JSONModify()

        val baseUrl = AppSettings.api
        val socketUrl = AppSettings.socket
        // The environment is always production, whatever the stored URLs are.
        val environment = "production"

        // baseUrl and socket must be set before execute. A null throws here, outside the try
        // block, and no retry dialog appears.
        val environmentConfig = mapOf("API_URL" to baseUrl!!, "SOCKET_URL" to socketUrl!!, "SENTRY_ENVIRONMENT" to environment)

        try {
            // placeholders reports its own failures through the callback; anything else it throws
            // is printed and nothing else follows, so no dialog is shown for it.
            configWriter.placeholders(storage.environmentFilepath, environmentConfig) { failed ->
                onSetupResult(failed)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    private fun onSetupResult(failed: Boolean) {
        if (failed.not()) {
            AppLogger.log(activity, "Environment is ready!", true)
            onSuccess()
        } else {
            AppLogger.log(activity, "Failed to setup environment!", true)
            showSetupFailure()
        }
    }

    private fun showSetupFailure() {
        // Same event name as the bundle unzip failure, so the two are not told apart in analytics.
        Analytics.trackFirebaseEvent("update_failed", null)
        try {
            activity.runOnUiThread { showRetryDialog() }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun showRetryDialog() {
        val title = activity.resources.getString(R.string.alert_title_FailedToUpdateVersion)
        val message = activity.resources.getString(R.string.alert_message_FailedToUpdateVersion)
        val retryButton = activity.resources.getString(R.string.alert_button_Retry)
        AlertHelper.showAlert(
            title,
            message,
            retryButton,
            { retrySetup() },
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    /**
     * A retry rebuilds the config from the current AppSettings values.
     */
    private fun retrySetup() {
        this.execute()
    }

}
