package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

/**
 * The store product behind an item: its Play product id.
 */
data class ProductItem(
        @SerializedName("id")
        val id: String
)
