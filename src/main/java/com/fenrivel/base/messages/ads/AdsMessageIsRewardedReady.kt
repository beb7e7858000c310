/*
 * JSON reply body telling the bridge whether a rewarded ad is ready.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageIsRewardedReady(
    @SerializedName("ready") val ready: Boolean,
)
