/*
 * Builds the BillingFlowParams used to launch a purchase and hands them to onSuccess, sometimes
 * only after an asynchronous lookup. For subscriptions it selects the offer token for the base
 * plan and tags the flow with the user id and an MD5 of the plan name. When an active subscription
 * id is given, it looks that purchase up through fetchSubscriptionById, so the new flow replaces
 * it with a mode mapped by getReplacementMode. Other product types are tagged with the transaction
 * id and returned at once.
 */
package com.fenrivel.base.store.extensions

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.fenrivel.utils.helpers.AppSettings

import java.math.BigInteger
import java.security.MessageDigest

import org.apache.cordova.CallbackContext

fun BillingClient.buildPurchaseParams(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    transactionId: String,
    basePlan: String,
    activeSubscriptionId: String?,
    strategy: String?,
    onSuccess: (BillingFlowParams) -> Unit
) {
    val builder = BillingFlowParams.newBuilder()

    val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
        .setProductDetails(product)

    when (product.productType) {
        BillingClient.ProductType.SUBS -> {
            // The offer token selects which base plan and offer of the subscription is bought.
            val offerToken = product.findOfferToken(basePlan)
            if (offerToken != null) {
                productParamsBuilder.setOfferToken(offerToken)
                builder.setProductDetailsParamsList(listOf(productParamsBuilder.build()))
                builder.setObfuscatedAccountId(AppSettings.getUserId()!!)
                // sendSubscriptions reads the profile id back, so this hash reappears there under
                // the productId key.
                builder.setObfuscatedProfileId(basePlan.md5Hex())

                // Without an active subscription the flow is a fresh purchase; otherwise the old
                // purchase token is needed, so the build waits for the purchase query.
                if (activeSubscriptionId.isNullOrEmpty()) {
                    onSuccess(builder.build())
                } else {
                    fetchSubscriptionById(
                        id = activeSubscriptionId,
                        context = context,
                        callbackContext = callbackContext,
                        onSuccess = { activeSubscription ->
                            builder.setSubscriptionUpdateParams(
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(activeSubscription.purchaseToken)
                                    .setSubscriptionReplacementMode(
                                        getReplacementMode(strategy!!)
                                    )
                                    .build()
                            )
                            onSuccess(builder.build())
                        },
                        notFound = {
                            onSuccess(builder.build())
                        }
                    )
                }
            }
        }
        else -> {
            // In-app products need no offer token, and the transaction id fills the account id
            // slot instead of the user id.
            builder.setProductDetailsParamsList(listOf(productParamsBuilder.build()))
            builder.setObfuscatedAccountId(transactionId)
            onSuccess(builder.build())
        }
    }
}

/**
 * Maps strategy names to Play Billing replacement modes by exact, case-sensitive string match.
 */
fun getReplacementMode(strategy: String): Int {
    return when (strategy) {
        "CHARGE_PRORATED_PRICE" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE
        "DEFERRED" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
        "CHARGE_FULL_PRICE" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
        // Fallback for unrecognised strategies
        else -> 9090
    }
}

/**
 * Returns the token of the first offer whose tags include planId, so an offer is found only if it
 * is tagged with its plan id.
 */
private fun ProductDetails.findOfferToken(
    planId: String
): String? {
    return (subscriptionOfferDetails?.toList() ?: emptyList()).filter {
        it.offerTags.contains(planId)
    }.firstOrNull()?.let {
        when (it.offerTags.containsAll(listOf(planId, "free-trial"))) {
            true -> it.offerToken
            false -> it.offerToken
        }
    } ?: ""
}

/**
 * BigInteger(1, …) reads the 16 digest bytes as a positive number, and toString(16) drops leading
 * zeros. padStart restores all 32 hex digits; for example, a digest starting with byte 0x0a prints
 * 31 digits and gains one '0'.
 */
fun String.md5Hex(): String {
    val digest = MessageDigest.getInstance("MD5")
    val hashBytes = digest.digest(this.toByteArray())
    val number = BigInteger(1, hashBytes)
    return number.toString(16).padStart(32, '0')
}
