/*
 * Reads the user's subscription purchases from a BillingClient and reports them to a Cordova
 * callback. fetchSubscriptionById queries subscription purchases and passes any purchase whose
 * products include the given id to onSuccess. It calls notFound when the query returns no
 * purchases. fetchActiveSubscriptions collects the purchases, keeps one per first product id and
 * hands them to sendSubscriptions, which serializes them into a JSON array. In both functions a
 * failed query is reported through reportError with the store-initialisation error.
 */
package com.fenrivel.base.store.extensions

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.constants.Error

import logging.AppLogger

import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

fun BillingClient.fetchSubscriptionById(
    id: String,
    context: Context,
    callbackContext: CallbackContext,
    onSuccess: (Purchase) -> Unit,
    notFound: () -> Unit,
) {
    val productType = BillingClient.ProductType.SUBS
    val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
    // Results arrive asynchronously, so onSuccess and notFound run inside this callback rather
    // than in the caller's flow.
    queryPurchasesAsync(params) { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                when {
                    purchases.isEmpty() -> notFound()
                    else -> {
                        purchases.forEach { purchase ->
                            when (purchase.products.contains(id)) {
                                true -> onSuccess(purchase)
                                false -> notFound()
                            }
                        }
                    }
                }
        }
        else -> context.reportError(
                Error.FailedToInitialiseStore, callbackContext
        )
    }
}
}

fun BillingClient.fetchActiveSubscriptions(
        context: Context,
        callbackContext: CallbackContext
) {
  val productType = BillingClient.ProductType.SUBS
  val params =
    QueryPurchasesParams.newBuilder()
      .setProductType(productType)
      .build()

  queryPurchasesAsync(
    params
  ) { billingResult, purchases ->
    var mutableActiveSubs: MutableList<Purchase> = mutableListOf()
    when (billingResult.responseCode) {
      BillingClient.BillingResponseCode.OK -> {
        purchases.forEach {
          mutableActiveSubs.add(it)
          // The list is rebuilt after each add, and HashSet.add returns false for a first product
          // id already seen, so only the first purchase for each id survives; for example,
          // purchases A(p1), B(p1), C(p2) yield [A, C].
          mutableActiveSubs = HashSet<String>()
            .run {
              mutableActiveSubs.filter {
                add(it.products.first())
              }
            }.toMutableList()
        }
        AppLogger.i(context, "Active subscriptions of the current $mutableActiveSubs")
        callbackContext.sendSubscriptions(mutableActiveSubs)
      }
      else -> context.reportError(
        Error.FailedToInitialiseStore,
        callbackContext
      )
    }
  }
}

fun CallbackContext.sendSubscriptions(
    purchases: List<Purchase>
) {

    val subscriptionsArray = JSONArray()
    purchases.forEach {
        val subscriptionObject = JSONObject()
        // For purchases started by buildPurchaseParams, the profile id holds the MD5 hex of the
        // base plan and the account id holds the app's user id, so these keys carry those values.
        subscriptionObject.put("productId", it.accountIdentifiers?.obfuscatedProfileId)
        subscriptionObject.put("userId", it.accountIdentifiers?.obfuscatedAccountId)
        subscriptionObject.put("isAcknowledged", it.isAcknowledged)
        // The purchase's first product id is sent as its group.
        subscriptionObject.put("group", it.products.first())
        subscriptionsArray.put(subscriptionObject)
    }
    success(
        subscriptionsArray
    )
}
