/*
 * Holds the optional id and tag from an ads bridge request's arguments.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageArgsData(
    @SerializedName("id") val id: String? = "video_bonus_popup",
    @SerializedName("tag") val tag: String? = "",
)
