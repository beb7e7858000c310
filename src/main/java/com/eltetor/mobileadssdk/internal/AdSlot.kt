package com.eltetor.mobileadssdk.internal

abstract class AdSlot {

    enum class AdType {
        UNDEFINED,
        INTERSTITIAL,
        REWARDED
    }

    /**
     * Stays UNDEFINED until it is set to INTERSTITIAL or REWARDED.
     */
    var type = AdType.UNDEFINED

    var adUnitId: String? = null
    var isReady: Boolean = false
    /**
     * Starts at -1 (no id) until the loading EltetorAdImpl stamps its adId here.
     */
    var adId: Int = -1
}
