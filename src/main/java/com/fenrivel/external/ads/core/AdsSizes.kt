/*
 * The banner formats an ad placement can request; there are exactly two.
 */
package com.fenrivel.external.ads.core

/**
 * Banner sizes: SMART is the adaptive bottom banner, MREC the 300x250 one.
 */
enum class AdsSizes {
    SMART,
    MREC
}
