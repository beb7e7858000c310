/*
 * Gson model of one store item: its id, a nested ProductItem, a type string and an optional group.
 */
package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

data class InAppProduct(
        @SerializedName("id")
        val itemId : String,
        @SerializedName("product")
        val product: ProductItem,
        @SerializedName("type")
        val type: String,
        @SerializedName("group")
        val group: String?
)
