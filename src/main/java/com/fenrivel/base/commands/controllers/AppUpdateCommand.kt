/*
 * Checks whether the app should update, but only when the FORCE_UPDATE_CHECK resource is true. It
 * reads the remote "app_version" string from FirebaseService and compares it with
 * BuildConfig.VERSION_NAME through VersionParser.shouldForceUpdate. When an update is required, it
 * shows a one-button alert and never calls onSuccess. Otherwise onSuccess runs on the calling
 * thread.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import co.tamatem.vipbaloot.BuildConfig
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.VersionParser
import command.Command
import logging.AppLogger
import remoteconfig.FirebaseService

class AppUpdateCommand(

    private val activity: Activity,
    private var onUpdate: () -> Unit,
    private var onSuccess: () -> Unit

) : Command {

    private fun showUpdateAlert() {

        val title = activity.resources.getString(R.string.alert_title_NewAppUpdate)
        val message = activity.resources.getString(R.string.alert_message_NewAppUpdate)
        val updateButton = activity.resources.getString(R.string.alert_button_Update)
        // The callback is copied when the alert is built, so the button runs whichever onUpdate
        // was set at that moment.
        val updateCallback = onUpdate

        val updateRunnable =
            Runnable {
                updateCallback()
            }

        AlertHelper.showAlert(
            title,
            message,
            updateButton,
            updateRunnable,
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    override fun execute() {

        // When the flag is false, no remote value is read and the flow goes straight to onSuccess.
        if (activity.resources.getBoolean(R.bool.FORCE_UPDATE_CHECK)) {

            FirebaseService.getInstance().config.getString("app_version").let { remoteVersion ->

                AppLogger.logDebug(activity, "Remote version is $remoteVersion", true)

                // check version
                VersionParser.shouldForceUpdate(remoteVersion, BuildConfig.VERSION_NAME).also {

                    // True means the remote version requires an update. The only way forward is
                    // then the alert's button, which calls onUpdate.
                    if (it) {

                        AppLogger.logDebug(activity, "Remote version is larger. Update now!", true)

                        // prompt user to update
                        activity.runOnUiThread {
                            // The alert is shown through runOnUiThread because the surrounding
                            // code may run off the main thread.
                            showUpdateAlert()
                        }

                    } else {

                        // notify sucess
                        onSuccess()
                    }
                }
            }

        } else {

            AppLogger.logDebug(activity, "Remote version is lower or equal with current app version.", true)

            // notify sucess
            onSuccess()
        }
    }
}
