/*
 * Lists the ad actions the bridge can request; each SerializedName gives the action string that
 * Gson reads from the request JSON.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

enum class EAdsBridgeAction {
    @SerializedName("showRewardedVideo")
    ShowRewardedVideo,

    @SerializedName("isRewardedVideoReady")
    IsRewardedVideoReady,

    @SerializedName("showInterstitial")
    ShowInterstitial,

    @SerializedName("showBanner")
    ShowBanner,

    @SerializedName("hideBanner")
    HideBanner
}
