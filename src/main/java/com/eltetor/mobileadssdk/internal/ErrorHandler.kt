/*
 * Fires the ad's error trackers with the media-file display error code, then reports the
 * exception's class name and message to the presenter as a show failure.
 */
package com.eltetor.mobileadssdk.internal

import vast.TrackingEvent

internal class ErrorHandler(private val owner: VideoAdPresenter) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        TrackingEvent.TrackingEventDispatcher.fireProgressEvents(
            owner.adData.errorTrackers,
            owner.adData,
            owner.adPosition,
            err = VastErrorCode.MEDIA_FILE_DISPLAY_ERROR,
        )
        owner.reportShowFailure(error.javaClass.canonicalName + ": " + error.message)
    }
}
