/*
 * Reduces Play Billing price data to a ProductPrice that holds micros, the formatted text, a
 * decimal amount and the currency code, for one-time products and for subscription offers alike.
 */
package com.fenrivel.base.store.extensions

import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.store.ProductPrice

/**
 * Prices a subscription offer from its first pricing phase only; any later phases are ignored.
 */
internal fun offerToPriceInfo(offer: ProductDetails.SubscriptionOfferDetails): ProductPrice {
    // first() throws NoSuchElementException on an empty phase list, so an offer must have at least
    // one phase. The ?: fallbacks apply only to a null element.
    val costMicros = offer.pricingPhases.pricingPhaseList.first()?.priceAmountMicros ?: 0L
    val priceFormatted = offer.pricingPhases.pricingPhaseList.first().formattedPrice
    val currency = offer.pricingPhases.pricingPhaseList.first()?.priceCurrencyCode ?: ""
    // Micros are millionths of the currency unit, so 4990000 micros gives 4.99.
    val costDollar = costMicros / 1000000.0

    return ProductPrice(costMicros, priceFormatted, costDollar, currency)
}

/**
 * Prices an in-app product from its one-time offer. The same result feeds the price list, the
 * price sent when a purchase is initiated and the tracked revenue.
 */
internal fun productToPriceInfo(product: ProductDetails): ProductPrice {
    val oneTimeDetails = product.oneTimePurchaseOfferDetails
    // A product without a one-time offer yields 0 micros and empty formatted price and currency.
    val cost = oneTimeDetails?.priceAmountMicros ?: 0L
    val priceFormatted = oneTimeDetails?.formattedPrice ?: ""
    val currency = oneTimeDetails?.priceCurrencyCode ?: ""
    // Dividing by the Double 1000000.0 keeps the fraction: 1990000 gives 1.99, where integer
    // division would give 1.
    val costDollar = cost / 1000000.0

    return ProductPrice(cost, priceFormatted, costDollar, currency)
}
