package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import java.net.URLEncoder
import vast.AdRequestBuilder
import vast.Tracker

internal suspend fun VastTrackerTriggerCoroutine(
    config: Tracker,
    trackingUrl: String,
    eventType: String,
    sequenceNumber: Int?,
    assetId: String,
    skippable: Boolean?,
    muted: Boolean?,
    autoPlay: Boolean?,
    width: Int?,
    height: Int?,
    position: Int,
    trackingContext: VastErrorCode,
    screenSize: Point
) {
    val builder = AdRequestBuilder(config.adConfig, trackingUrl, eventType, sequenceNumber, assetId, skippable, muted, autoPlay, width, height, position, trackingContext, screenSize)
    var macrodTrackingUrl = builder.generateCacheBuster
    // Values are URL-encoded first so that reserved characters in them can't split or alter the
    // tracking URL.
    for ((macro, value) in builder.requestParams) {
        builder.requestParams[macro] = URLEncoder.encode(value, "UTF-8")
    }
    for ((macro, value) in builder.requestParams) {
        // Each "[NAME]" placeholder gets its encoded value; matching is case-sensitive.
        macrodTrackingUrl = macrodTrackingUrl.replace("[" + macro.name + "]", value, false)
    }
    HttpClient.makeRequest(macrodTrackingUrl, 1, null)
}
