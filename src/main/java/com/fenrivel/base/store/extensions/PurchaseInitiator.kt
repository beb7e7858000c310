/*
 * Opens a purchase on the server before billing goes on. It turns storeId, itemId, receiverId,
 * price, currency and an optional exchangeData into query parameters, sends them with the user's
 * token, and hands the server's transactionId back through onSuccess. Results arrive
 * asynchronously on Retrofit's callback, and on every failure onFail runs before the error is
 * reported. The raw response body is kept in AppSettings.initiatedPurchase.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import com.fenrivel.base.models.users.CurrentUser
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.utils.helpers.AppSettings
import com.google.gson.JsonObject
import logging.logInfo
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the server to open a purchase and passes the returned transactionId to onSuccess. A network
 * failure, an answer without a body (as 204 is) or any code other than 200/204 calls onFail and
 * reports FailedToInitiatePurchase.
 */
internal fun initiatePurchase(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    storeId: String,
    itemId: String,
    receiverId: String,
    exchangeData: JsonObject?,
    onSuccess: (String) -> Unit,
    onFail: () -> Unit
) {
    // price is the decimal amount of the one-time offer: 2500000 micros is sent as 2.5, and a
    // product without a one-time offer sends 0.0.
    val priceInfo = productToPriceInfo(product)

    val params = Uri.Builder()
    params.appendQueryParameter("storeId", storeId)
    params.appendQueryParameter("itemId", itemId)
    params.appendQueryParameter("receiverId", receiverId)
    params.appendQueryParameter("price", priceInfo.price.toString())
    params.appendQueryParameter("currency", priceInfo.currency)
    // This logs before exchangeData is appended, so the logged params never include it.
    context.logInfo("requestParams: $params")

    // exchangeData is sent only when it is non-null and not empty.
    if (exchangeData != null && !exchangeData.isEmpty) {
        params.appendQueryParameter("exchangeData", exchangeData.toString())
    }

    // The built Uri has no scheme or host, and only its encoded query is used below.
    val request = params.build()
    // The token is read when the call is built. With a null token Retrofit sends no Authorization
    // header.
    RetrofitClient.getApiInterface().initiatePurchase(
        CurrentUser.shared.token,
        // Turn the encoded query back into a key/value map
        request.encodedQuery!!.split("&").associate {
            // Values stay percent-encoded because they come from encodedQuery. Uri.Builder encodes
            // '&' and '=' inside values, so these splits only hit separators.
            val pair = it.split("=")
            // associate keeps the last value for a repeated key, but none of the keys here repeat.
            pair[0] to pair[1]
        }
    ).enqueue(object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            // onFail comes first, so the caller's cleanup runs before the web UI hears of the
            // failure.
            onFail()
            context.reportError(Error.FailedToInitiatePurchase, callbackContext)
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            val body = response.body()
            if ((response.code() == 200 || response.code() == 204) && body != null) {
                // The raw body is stored before parsing, so it stays in AppSettings even if the
                // JSON parse below throws.
                AppSettings.initiatedPurchase = body.string()
                val transaction = JSONObject(AppSettings.initiatedPurchase)
                context.logInfo("initiatedPurchase: $transaction")
                // The body must contain transactionId, because getString throws without it and
                // onSuccess is then never called.
                onSuccess(transaction.getString("transactionId"))
            } else {
                onFail()
                context.reportError(Error.FailedToInitiatePurchase, callbackContext)
            }
        }
    })
}
