/*
 * Maps each ad error state to its string, which toString returns.
 */
package com.fenrivel.external.ads.core

enum class AdsErrorStatus(private val value: String) {
    NoConnection("noConnection"),
    NoAdsToShow("noAdsToShow"),
    GenericError("genericError");

    /**
     * Throws NoSuchElementException when no entry has this string.
     */
    operator fun get(value: String): AdsErrorStatus =
        AdsErrorStatus.values().first { it.value == value }
    override fun toString() = this.value
}
