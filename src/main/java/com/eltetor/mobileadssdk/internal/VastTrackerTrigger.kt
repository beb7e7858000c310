/*
 * Builds one tracker URL from a TrackingEvent and the current playback context, substitutes its
 * macros, and sends a single request.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import java.net.URLEncoder
import vast.AdRequestBuilder
import vast.TrackingEvent

internal suspend fun triggerVastTracker(
    event: TrackingEvent,
    universalAdId: String?,
    adServingId: String?,
    playheadMillis: Int?,
    assetUri: String?,
    skippable: Boolean?,
    fullscreen: Boolean?,
    muted: Boolean?,
    adWidth: Int?,
    adHeight: Int?,
    reason: Int,
    errorCode: VastErrorCode?,
    clickPos: Point?
) {
    // AdRequestBuilder collects the macro values in requestParams; its url is the tracker URL
    // before substitution.
    val builder = AdRequestBuilder(event.url, universalAdId, adServingId, playheadMillis, assetUri, skippable, fullscreen, muted, adWidth, adHeight, reason, errorCode, clickPos)
    var macrodTrackingUrl = builder.url
    // Values are URL-encoded first so that reserved characters in them can't split or alter the
    // tracking URL.
    for ((macro, value) in builder.requestParams) {
        // Assigning to keys that already exist changes only values during the iteration. For
        // example, "a b&c" becomes "a+b%26c".
        builder.requestParams[macro] = URLEncoder.encode(value, "UTF-8")
    }
    for ((macro, value) in builder.requestParams) {
        // Each "[NAME]" placeholder gets its encoded value; matching is case-sensitive.
        macrodTrackingUrl = macrodTrackingUrl.replace("[" + macro.name + "]", value, false)
    }
    HttpClient.makeRequest(macrodTrackingUrl, 1, null)
}
