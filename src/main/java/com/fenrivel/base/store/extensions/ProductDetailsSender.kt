/*
 * Converts Play Billing ProductDetails into the price list the web UI receives through the Cordova
 * callback. In-app products are priced by productToPriceInfo and subscription offers by
 * offerToPriceInfo. Both branches produce the same four keys, so a change to one must be mirrored
 * in the other. The whole list goes out in a single success call after the loop.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns one JSON price entry per in-app product and per single-tag subscription offer. A null
 * productList sends nothing, so the callback gets no result.
 */
internal fun CallbackContext.sendProductDetails(
    productList: List<ProductDetails>?,
    context: Context,
    subscriptionProductIds: List<String>? = listOf()
) {
    if (productList != null) {
        try {
            // Entries keep the order of productList, and within a subscription they keep the order
            // of subscriptionOfferDetails.
            val resultPrices = JSONArray()

            for (product in productList) {
                // Any type other than "inapp" is handled as a subscription.
                if (product.productType == BillingClient.ProductType.INAPP) {
                    val productJson = JSONObject()

                    val productId = product.productId
                    // A product with no one-time offer still gets an entry, with 0 micros and
                    // empty price and currency.
                    val details = productToPriceInfo(product)

                    val priceFormatted = details.formattedPrice
                    val currency = details.currency
                    val price = details.priceMicros

                    productJson.put("productId", productId)
                    productJson.put("price", priceFormatted)
                    productJson.put("currency", currency)
                    productJson.put("price_amount_micros", price)

                    resultPrices.put(productJson)
                } else {
                    // A null offer list adds nothing, and offers with zero or several tags are
                    // skipped, so a subscription can yield no entry at all. Two offers that share
                    // one tag give two entries with the same productId.
                    product.subscriptionOfferDetails?.forEach { details ->
                        if (details.offerTags.size == 1) {
                            val productJson = JSONObject()
                            // Only offers with exactly one tag are listed, and that tag is sent as
                            // productId. One subscription can therefore yield several entries, one
                            // per offer.
                            val tag = details.offerTags.first()
                            // Only the first pricing phase sets the price, so for an offer that
                            // opens with a free phase the entry shows 0 micros.
                            val priceDetails = offerToPriceInfo(details)

                            val priceFormatted = priceDetails.formattedPrice
                            val currency = priceDetails.currency
                            val price = priceDetails.priceMicros

                            productJson.put("productId", tag)
                            productJson.put("price", priceFormatted)
                            productJson.put("currency", currency)
                            productJson.put("price_amount_micros", price)

                            resultPrices.put(productJson)
                        }
                    }
                }
            }

            // This also runs when no product qualifies, and the web UI then receives an empty
            // array.
            success(resultPrices)
        } catch (e: Exception) {
            // Any exception drops the whole array and reports FailedToProcessProducts instead of a
            // partial list.
            context.reportError(Error.FailedToProcessProducts, this)
        }
    }
}
