/*
 * Records a completed purchase in three independent places: an analytics purchased_item event, a
 * revenue event with the attribution manager, and the stored set of tracked transaction ids in
 * AppSettings. Price and currency come from the product's one-time offer through
 * productToPriceInfo.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.attribution.AdjustEventName
import com.fenrivel.utils.helpers.AppSettings
import app.attribution.AttributionApi
import app.attribution.AttributionEvent
import com.fenrivel.base.analytics.Analytics
import logging.logInfo
import logging.reportException

/**
 * Tracks the purchase in analytics and with the attribution manager, then records transactionId as
 * tracked. Each step has its own try, so a failure in one still lets the others run.
 */
internal fun ProductDetails.trackPurchaseEvents(
    context: Context,
    attributionManager: AttributionApi,
    purchaseOrderId: String,
    purchaseData: String,
    dataSignature: String,
    transactionId: String
) {
    // The productId, not an offer tag, names the item in both events.
    val tag = this.productId
    val priceDetails = productToPriceInfo(this)
    val currency = priceDetails.currency
    // This is the one-time offer price, or 0.0 when the product has none.
    val price = priceDetails.price

    // Tracking event in analytics
    try {
        val params = Bundle()
        params.putString("item_id", tag)
        params.putString("currency", currency)
        // price and value carry the same amount, and quantity is always 1.
        params.putDouble("price", price)
        params.putDouble("value", price)
        // Both events carry purchaseOrderId as their transaction reference, while the stored set
        // below holds transactionId.
        params.putString("transaction_id", purchaseOrderId)
        params.putLong("quantity", 1L)

        Analytics.trackFirebaseEvent("purchased_item", params)
    } catch (e: Exception) {
        context.reportException(e, true)
    }

    // Tracking event with the attribution manager
    try {
        val eventToken = AdjustEventName.PURCHASE.token(context)
        attributionManager.trackRevenueEvent(
            context,
            AttributionEvent(tag, price, currency, purchaseOrderId, eventToken)
        )
    } catch (e: Exception) {
        context.reportException(e, true)
    }

    try {
        val trackedSet: Set<String>? = AppSettings.trackedTransactionIds
        // The stored ids are copied into a new set, and that set is assigned back. Adding an id
        // already present leaves the set unchanged.
        val newTrackedSet = HashSet<String>()
        // When nothing is stored yet, the new set holds only transactionId.
        if (trackedSet != null) {
            newTrackedSet.addAll(trackedSet)
        }
        newTrackedSet.add(transactionId)

        AppSettings.trackedTransactionIds = newTrackedSet
    } catch (e: Exception) {
        // A failure here is only written to the info log and not reported like the two tracking
        // failures above, so the lost id leaves no exception report.
        context.logInfo("Exception: $e")
    }
}
