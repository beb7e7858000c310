/*
 * Validates a Play purchase with the game server and decides whether to consume it. The purchase
 * JSON and its signature are Base64-encoded into a data and signature JSON string, which travels
 * with transactionId in ValidatePurchaseModel. The reply arrives on Retrofit's callback. Every
 * consume goes through consumePurchase with the same arguments. Every reported failure ends in
 * reportError, and some paths first send a STORE_PURCHASE_VALIDATION_FAILED log.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.fenrivel.base.constants.Error
import com.fenrivel.base.models.users.CurrentUser
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.store.ValidatePurchaseModel
import logging.logInfo
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the purchase to the server for validation. It consumes the purchase on 200/204, or on a
 * 400 whose code is alreadyProcessed or notFound. Every other outcome reports an error to
 * callbackContext without consuming.
 */
internal fun BillingClient.validatePurchase(
    purchaseData: String,
    purchaseProductId: String,
    signature: String,
    purchaseToken: String,
    transactionId: String,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext
) {
    // confirmData is handed to ValidatePurchaseModel as its toString() text rather than as an
    // object.
    val confirmData = JSONObject()
    // Data and signature are each Base64-encoded without line breaks. They are then sent as
    // strings inside a JSON object.
    val encodedData = Base64.encodeToString(purchaseData.toByteArray(), Base64.NO_WRAP)
    val encodedSignature = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP)
    confirmData.put("data", encodedData)
    confirmData.put("signature", encodedSignature)

    // The token is read when the call is built, not when the reply arrives.
    RetrofitClient.getApiInterface().validatePurchase(
        CurrentUser.shared.token,
        ValidatePurchaseModel(confirmData.toString(), transactionId)
    ).enqueue(object : Callback<ResponseBody> {
        // A network failure only reports the error; nothing is logged to the server and nothing is
        // consumed.
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            context.reportError(Error.FailedToValidateReceipt, callbackContext)
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // Any other 2xx status, such as 201, falls to the else branch and counts as a failure.
            when (response.code()) {
                // 200 and 204 both count as validated, and the response body is not read.
                200, 204 -> {
                    context.logInfo("Validated. Consume now")
                    // this@validatePurchase names the BillingClient receiver, whereas a plain this
                    // here would be the anonymous Callback.
                    this@validatePurchase.consumePurchase(
                        purchaseToken,
                        purchaseProductId,
                        purchaseData,
                        false,
                        activity,
                        context,
                        callbackContext
                    )
                }

                // On 400, the "code" field of the JSON error body decides whether the purchase is
                // still consumed.
                400 -> {
                    // The outer try guards reading the body, and parse errors are caught by the
                    // inner try, so each path reports at most once.
                    try {
                        // string() consumes the error body, which cannot be read a second time.
                        val errorBody = response.errorBody()!!.string()

                        // When the error body is empty, no branch below runs and the callback
                        // receives nothing.
                        if (errorBody != "" || errorBody.length > 0) {
                            context.logInfo("errorBody $errorBody")

                            try {
                                // For example, {"code":"notFound"} logs MissingPurchaseData and
                                // then consumes, while {"code":"expired"} reports
                                // FailedToValidateReceipt and keeps the purchase.
                                val errorJS = JSONObject(errorBody)
                                var errorCode = errorJS.getString("code")

                                context.logInfo("400 with code $errorCode")

                                // alreadyProcessed and notFound both log to the server and then
                                // consume. Only the Error they log differs.
                                when (errorCode) {
                                    "alreadyProcessed" -> {
                                        // errorCode is overwritten with the description only for
                                        // the log line that follows.
                                        errorCode = Error.AlreadyProcessed.description
                                        context.logInfo(errorCode)
                                        // sendPurchaseLog only enqueues its request, so
                                        // consumption starts without waiting for the log.
                                        sendPurchaseLog(
                                            context,
                                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                            Error.AlreadyProcessed,
                                            purchaseData
                                        )

                                        // The arguments are the same as on the 200 path, so an
                                        // already processed purchase is consumed just like a newly
                                        // validated one.
                                        this@validatePurchase.consumePurchase(
                                            purchaseToken,
                                            purchaseProductId,
                                            purchaseData,
                                            false,
                                            activity,
                                            context,
                                            callbackContext
                                        )
                                    }

                                    "notFound" -> {
                                        sendPurchaseLog(
                                            context,
                                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                            Error.MissingPurchaseData,
                                            purchaseData
                                        )

                                        this@validatePurchase.consumePurchase(
                                            purchaseToken,
                                            purchaseProductId,
                                            purchaseData,
                                            false,
                                            activity,
                                            context,
                                            callbackContext
                                        )
                                    }

                                    else -> {
                                        // Unknown codes leave the purchase unconsumed.
                                        context.reportError(
                                            Error.FailedToValidateReceipt,
                                            callbackContext
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // A body that is not JSON or lacks "code" ends here.
                                context.reportError(Error.FailedToValidateReceipt, callbackContext)
                                // The return leaves onResponse at once, so the outer catch does
                                // not report the same failure again.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when errorBody() is null or cannot be read.
                        context.reportError(Error.FailedToValidateReceipt, callbackContext)
                    }
                }

                else -> {
                    // Any status other than 200, 204 or 400 logs to the server and reports
                    // FailedToValidateTransaction rather than FailedToValidateReceipt. The
                    // purchase is not consumed.
                    sendPurchaseLog(
                        context,
                        ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                        Error.UnknownValidationError,
                        purchaseData
                    )

                    // For example, a 500 ends here with code 8, while the receipt errors above use
                    // code 7.
                    context.reportError(Error.FailedToValidateTransaction, callbackContext)
                }
            }
        }
    })
}
