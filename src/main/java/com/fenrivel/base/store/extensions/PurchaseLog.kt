/*
 * Reports a purchase outcome to the server's purchase log call. The message parameter carries the
 * ServerLogMessage string, and data carries a JSON object with the optional error description and
 * the parsed purchase data. The request is enqueued, and its replies reach only local logs and
 * Crashlytics.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import com.fenrivel.base.constants.Error
import com.fenrivel.base.models.users.CurrentUser
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.logError
import logging.logException
import logging.logInfo
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fire-and-forget report to the server. Failures are only logged and recorded in Crashlytics, and
 * nothing reaches the caller.
 */
internal fun sendPurchaseLog(
    context: Context,
    message: ServerLogMessage,
    error: Error?,
    purchaseData: String?
) {
    val params = Uri.Builder()

    // The object starts empty, so with no error and no purchaseData the server receives an empty
    // JSON object as data.
    val data = JSONObject()
    // If purchaseData is not valid JSON, the parse throws and that entry is skipped. The log is
    // still sent with whatever was already put, such as the error.
    try {
        error?.let {
            // Only the description is sent, never the numeric code.
            data.put("error", it.description)
        }

        purchaseData?.let {
            // The purchase JSON is nested as an object rather than a string, so its structure
            // stays intact inside data.
            data.put("purchaseData", JSONObject(it))
        }
    } catch (e: Exception) {
        context.logException(e)
    }

    params.appendQueryParameter("message", message.value())
    // The whole data object travels as one JSON string in a single query parameter.
    params.appendQueryParameter("data", data.toString())
    // $message prints the constant name, not the snake_case value sent to the server.
    context.logInfo(
        "Sending purchase log request -> message: $message\ndata: $data purchaseData = $purchaseData"
    )

    RetrofitClient.getApiInterface().logPurchase(
        CurrentUser.shared.token,
        // Turn the encoded query back into a key/value map
        params.build().encodedQuery!!.split("&").associate {
            // As in initiatePurchase, values reach the API still percent-encoded.
            val pair = it.split("=")
            pair[0] to pair[1]
        }
    ).enqueue(object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            context.logError("LOG PURCHASE FAILED: ${t.message}", true)
            FirebaseCrashlytics.getInstance().recordException(t)
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // Every status is only logged, and a 4xx or 5xx reply counts neither as a failure nor
            // goes to Crashlytics.
            context.logInfo("LOG RESPONSE CODE: ${response.code()}")

            if (response.body() != null) {
                // This prints the ResponseBody object itself, and its text is not read.
                context.logInfo("LOG RESPONSE RESULT: ${response.body()}")
            }
        }
    })
}
