/*
 * Brings the bundle's extracted content up to date as a chain of callbacks. execute checks the
 * stored version; on a mismatch the content folder is deleted first, and then extractContent
 * starts one Decompress for each entry of CONTENT_REFERENCES. onReferenceExtracted counts each
 * result, and when the last one arrives, onUnzipFinished either records the version and READY
 * states and calls onComplete, or shows a retry dialog. The dialog's button runs execute again.
 * extractedIds is the state shared along this path.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import co.tamatem.vipbaloot.BuildConfig
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.AppSettings
import com.fenrivel.base.analytics.Analytics
import com.fenrivel.base.interfaces.IUnzippable
import com.fenrivel.base.models.configurations.ClientConfigurationState
import com.fenrivel.base.models.configurations.ClientConfigurationStateValue
import com.fenrivel.utils.device.UserPrefs
import com.fenrivel.utils.files.Decompress
import com.fenrivel.utils.files.Manage
import command.Command
import logging.AppLogger
import java.io.File

/**
 * Ensures the bundle directory holds extracted content for the app's VERSION_NAME. A matching
 * stored version finishes at once. Otherwise the old directory is deleted, every content reference
 * is extracted, and the version is stored only after all of them succeed.
 */
class UnzipBundleCommand(
    private val activity: Activity,
    private val onComplete: () -> Unit
) : Command {

    private val storage = Manage(activity)

    private var extractedIds = mutableListOf<String>()

    override fun execute() {
        try {
            // A new list, so that a retry counts completed references from zero and late results of
            // a failed run do not count toward it.
            extractedIds = mutableListOf()
        } catch (exception: Exception) {
            AppLogger.logException(activity, exception, false)
        }
        // A null or different stored version takes the extraction path.
        if (AppSettings.bundleVersion == BuildConfig.VERSION_NAME) {
            AppLogger.log(activity, "Bundle Already zipped.", true)
            onComplete()
        } else {
            AppLogger.log(activity, "Bundle is not zipped.", true)
            // Extraction begins only from the delete callback, so new files are not written while
            // the old folder is being removed.
            storage.deleteDirectory(File(storage.contentFolderPath)) {
                onOldContentDeleted()
            }
        }
    }

    private fun onOldContentDeleted() {
        AppLogger.log(activity, "Old content deleted!", true)
        extractContent { hasError -> onUnzipFinished(hasError) }
    }

    private fun onUnzipFinished(hasError: Boolean) {
        if (!hasError) {
            AppLogger.log(activity, "Unzipping complete!", true)
            AppSettings.bundleVersion = BuildConfig.VERSION_NAME
            // Each extracted reference is stored with state READY and an empty third value.
            UserPrefs(activity).setLocalClientConfigurationState(extractedIds.map { ClientConfigurationState(it, ClientConfigurationStateValue.READY, "") })
            onComplete()
        } else {
            AppLogger.log(activity, "Error occurred while unzipping bundle content", true)
            showUpdateFailure()
        }
    }

    private fun extractContent(callback: IUnzippable) {
        try {
            val contentReferences = activity.resources.getStringArray(R.array.CONTENT_REFERENCES).toList()
            // Held locally so that this run's callbacks keep adding to their own list, even if a
            // retry later replaces the extractedIds field.
            val extracted = extractedIds
            val failed = mutableListOf<String>()

            contentReferences.forEach { contentReference ->
                Decompress(
                    null,
                    storage.getBundleAsset(contentReference, "zip"),
                    storage.contentFolderPath
                ) { hasError ->
                    onReferenceExtracted(callback, contentReference, contentReferences, hasError, extracted, failed)
                }
            }

        } catch (exception: Exception) {
            showUpdateFailure()
            AppLogger.logException(activity, exception, false)
        }
    }

    private fun onReferenceExtracted(
        callback: IUnzippable,
        contentReference: String,
        contentReferences: List<String>,
        hasError: Boolean,
        extracted: MutableList<String>,
        failed: MutableList<String>
    ) {
        // The add and the completion check happen under one lock on the shared list, so when
        // callbacks arrive on several threads, only the one that brings the count to the total
        // reports.
        synchronized(extracted) {
            (if (hasError) failed else extracted).add(contentReference)
            // The result is reported once every reference has finished: an error when any failed
            if (extracted.size + failed.size == contentReferences.size) {
                // Example: with three references, two succeeding and one failing, the third result
                // makes 2 + 1 == 3 and reports true.
                callback.unzipCallback(failed.isNotEmpty())
            }
        }
    }

    private fun showUpdateFailure() {
        Analytics.trackFirebaseEvent("update_failed", null)
        try {
            // Posting to the UI thread lets this method be called from any callback thread.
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
            { retryExecute() },
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    /**
     * Retry restarts from the version check, so the folder is deleted and all references are
     * extracted again.
     */
    private fun retryExecute() {
        this.execute()
    }

}
