/*
 * Turns an Error into the code and description JSON the web UI receives, writes it to the log and
 * fails the Cordova callback with it.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import com.fenrivel.base.constants.Error
import logging.logError
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Sends the caller a JSON error with code and description. If building that object throws, a plain
 * text message is sent instead.
 */
internal fun Context.reportError(
    error: Error,
    callbackContext: CallbackContext
) {
    val errorObject = JSONObject()
    try {
        errorObject.put("code", error.code)
        errorObject.put("description", error.description)

        // The log comes before the callback, so the error is recorded even if the send that
        // follows throws.
        logError("${error.description}:  ${error.code}", true)
        callbackContext.error(errorObject)
    } catch (e: Exception) {
        e.printStackTrace()
        // Here the callback receives a plain string rather than an object with code and
        // description.
        callbackContext.error("Error occurred but failed to create the error object!")
    }
}
