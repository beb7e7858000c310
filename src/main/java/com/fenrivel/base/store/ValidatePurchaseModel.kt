/*
 * Gson model that pairs a purchase receipt with its transaction id.
 */
package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

data class ValidatePurchaseModel(
    @SerializedName("receipt")
    val receipt: String,
    @SerializedName("transactionId")
    val transactionId: String
)
