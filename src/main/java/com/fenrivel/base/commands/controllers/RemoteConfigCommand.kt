/*
 * Loads Firebase Remote Config and reports the outcome through one of two callbacks. execute
 * registers the instance with FirebaseService, applies settings and in-app defaults, and then
 * fetches. onFetchComplete activates the fetched values on success, and onActivateComplete calls
 * onSuccess or onFailure. A failed fetch calls onFailure directly, so each execute leads to at
 * most one of the two callbacks.
 */
package com.fenrivel.base.commands.controllers

import co.tamatem.vipbaloot.BuildConfig
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import command.Command
import logging.AppLogger
import remoteconfig.FirebaseService

class RemoteConfigCommand(
    private val cacheExpiration: Long,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : Command {

    override fun execute() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        FirebaseService.getInstance().setRemoteConfig(remoteConfig)
        // The interval is in seconds, so 3600 is one hour; the fetch below passes its own
        // cacheExpiration, which governs that call.
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build())
        remoteConfig.setDefaultsAsync(
            hashMapOf<String, Any>(
                "app_version" to BuildConfig.VERSION_NAME,
                "user_feedback_enabled" to false
            )
        )
        // The listener receives the fetch task whether the fetch succeeded or failed.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(::onFetchComplete)
    }

    private fun onFetchComplete(fetchTask: Task<Void>) {
        AppLogger.debug(this, "Firebase configuration fetch - completed! ${fetchTask.isSuccessful}")
        if (fetchTask.isSuccessful) {
            FirebaseService.getInstance().configManager().activate().addOnCompleteListener(::onActivateComplete)
        } else {
            onFailure()
        }
    }

    private fun onActivateComplete(activateTask: Task<Boolean>) {
        AppLogger.debug(this, "Firebase configuration activate - completed! ${activateTask.isSuccessful}")
        when (activateTask.isSuccessful) {
            true -> onSuccess()
            false -> onFailure()
        }
    }

}
