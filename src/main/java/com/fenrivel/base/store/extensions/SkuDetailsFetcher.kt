/*
 * Queries Play Billing for the details of several product ids of one product type in a single
 * request and passes the returned list to resultCallback.
 */
package com.fenrivel.base.store.extensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

fun BillingClient.querySkuDetails(
        type: String,
        skuIdsList: List<String>,
        resultCallback: (List<ProductDetails>) -> Unit
) {
    // Every id gets the same type, so in-app and subscription ids need separate calls.
    val products = skuIdsList.map {
        QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(type)
                .build()
    }
    val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build()

    queryProductDetailsAsync(queryProductDetailsParams) {
        billingResult,
        skuDetailsList ->

        resultCallback(skuDetailsList)
    }
}
