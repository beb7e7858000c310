/*
 * Finishes an in-app purchase by consuming it through the BillingClient, then returns the stored
 * product data to the Cordova caller. consumePurchase consumes a token only when its product id
 * appears in Store.instance.inAppProducts. On success it logs the completion to the server,
 * replies through sendStoredProducts and, unless forceFinish is set, shows a transaction-complete
 * alert. A failed consume is logged and reported as an error. A product that is not in the list
 * skips consumption and gets the stored data right away.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context

import co.tamatem.vipbaloot.R

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.Store
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.AppSettings

import logging.AppLogger

import org.apache.cordova.CallbackContext
import org.json.JSONObject

fun BillingClient.consumePurchase(
    purchaseToken: String,
    purchaseProductId: String,
    purchaseData: String,
    forceFinish: Boolean,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext
) {
    // Consuming lets the same product be bought again, so only products in the store's in-app list
    // go through it.
    val filteredProduct = Store.instance
        .inAppProducts.filter {
            it.productId == purchaseProductId
        }

    if (filteredProduct.isNotEmpty()) {
        AppLogger.i(context, "The item $purchaseToken must be consumed")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken).build()
        // The lambda's purchaseToken shadows the parameter and is the token reported back by the
        // consume call.
        consumeAsync(consumeParams) { billingResult, purchaseToken ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    AppLogger.i(context,
                        "Item consumed! Token: $purchaseToken"
                    )
                    sendPurchaseLog(
                        context,
                        ServerLogMessage.STORE_PURCHASE_TRANSACTION_COMPLETE, null, purchaseData
                    )
                    callbackContext.sendStoredProducts()
                    // forceFinish suppresses only the alert; the result has already been sent to
                    // the caller.
                    if (!forceFinish) {
                        // AlertHelper builds UI, which must run on the main thread, so the alert
                        // is posted there.
                        activity.runOnUiThread {
                            AlertHelper.showAlert(
                                title = context.resources.getString(
                                    R.string.alert_title_TransactionComplete
                                ),
                                message = context.resources.getString(R.string.alert_message_TransactionComplete),
                                positive = context.resources.getString(R.string.alert_button_Ok),
                                positiveCallback = {
                                    // do nothing
                                }, null, null, context = activity, isFinishing = activity.isFinishing
                            )
                        }
                    }
                }

                else -> {
                    sendPurchaseLog(
                        context,
                        ServerLogMessage.STORE_PURCHASE_CONSUME_FAILED, null, purchaseData
                    )
                    context.reportError(
                        Error.FailedToConsumePurchase, callbackContext
                    )
                }
            }
        }
    } else {
        callbackContext.sendStoredProducts()
    }
}

/**
 * Replies with the stored product JSON, or with an empty success when nothing is stored; a stored
 * string that is not a JSON object makes JSONObject throw.
 */
fun CallbackContext.sendStoredProducts() {
    val jsonData = AppSettings.getStoredProducts()
    if (!jsonData.isNullOrEmpty()) {
        success(
            JSONObject(jsonData!!)
        )
    } else {
        success()
    }
}
