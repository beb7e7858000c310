/*
 * Gson fills this class from ads bridge messages. action is lateinit, so reading it after a
 * message that lacks action throws.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

/**
 * The ads bridge request, {"action": ..., "args": {...}}. Absent args take their defaults.
 */
class AdsMessageRequest {
    @SerializedName("action") lateinit var action: EAdsBridgeAction
    @SerializedName("args") var args: AdsMessageArgsData = AdsMessageArgsData()
}
