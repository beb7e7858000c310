package com.eltetor.mobileadssdk.internal

import vast.TrackingEvent

class ErrorHandler(private val owner: VideoAdView) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        TrackingEvent.fireProgressEvents(
            owner.adData.progressTrackers,
            owner.adData,
            owner.adPosition,
            errorCode = VastErrorCode.MEDIA_FILE_DISPLAY_ERROR,
        )
        // The failure text reads like "java.io.IOException: message", after the error trackers
        // fire.
        owner.reportShowFailure(error.javaClass.canonicalName + ": " + error.message)
    }
}
