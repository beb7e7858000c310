/*
 * JSON reply body telling the bridge whether the rewarded ad granted a reward.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageRewardedStatus(
    @SerializedName("reward") val reward: Boolean,
)
