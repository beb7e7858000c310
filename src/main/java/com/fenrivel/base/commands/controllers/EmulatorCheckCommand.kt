/*
 * Wraps EmulatorDetector in a Command that ends by calling onSuccess.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import com.fenrivel.utils.helpers.PreferenceStore
import com.fenrivel.utils.helpers.StoreRedirector
import com.framgia.android.emulator.EmulatorDetector
import command.Command

/**
 * Runs the check on activity with the emulator package names from PreferenceStore, then continues to
 * onSuccess.
 */
class EmulatorCheckCommand(

    private var activity: Activity,
    private var onSuccess: () -> Unit

) : Command {

    private val TAG = "CheckEmulatorCommand"

    private val exitRunnable = Runnable {
        exitApp()
    }

    private fun notifySuccess(value: Boolean) = onSuccess()

    private fun exitApp() {
        activity.finish()
        StoreRedirector.redirect(activity.applicationContext)
    }

    override fun execute() {

        try {
            // The preference array is spread into a list for addPackageName. An exception from
            // this lookup, or from building the detector, is caught below.
            val emulatorPackages = listOf(*PreferenceStore.getInstance().emulatorPackageNames)
            EmulatorDetector.with(activity)
                .setDebug(false)
                .addPackageName(
                    emulatorPackages
                )
                .detect { notifySuccess(it) }

        } catch (e: Exception) {

            // Any failure while setting up the check still lets the launch flow continue.
            notifySuccess(true)
        }
    }
}
