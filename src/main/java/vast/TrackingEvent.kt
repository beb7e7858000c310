package vast

import logging.SdkLogger
import android.graphics.Point
import com.eltetor.mobileadssdk.internal.AdSlot.AdType
import com.eltetor.mobileadssdk.internal.VastErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.eltetor.mobileadssdk.internal.triggerVastTracker
import kotlinx.coroutines.Dispatchers

/**
 * fired marks an event as sent; a non-repeatable event fires at most once per instance.
 */
internal open class TrackingEvent(val content: String, val id: String?, val repeatable: Boolean) {
    var fired = false


    /**
     * Reorders the arguments so repeatable and id can be left to their defaults.
     */
    constructor(content: String, repeatable: Boolean = false, id: String? = null) : this(
        content,
        id,
        repeatable
    )

    companion object TrackingEventDispatcher {

        fun fireEvents(
            events: List<TrackingEvent>,
            trackerName: String? = null,
            trackerNameShort: String? = null,
            sequenceNumber: Int? = null,
            adDescription: String? = null,
            isInterstitial: Boolean? = null,
            isInterstitialOrRewarded: Boolean? = null,
            adSkippable: Boolean? = null,
            appHeightDp: Int? = null,
            appWidthDp: Int? = null,
            trackerOffsetMs: Int = 0,
            err: VastErrorCode? = null
        ) {
            // fired is set before the request is launched, so a later failure does not make the
            // event fire again.
            events.forEach { event ->
                if (!event.fired || event.repeatable) {
                    event.fired = true

                    // Each event gets its own coroutine, so requests have no ordering between
                    // them.
                    CoroutineScope(Dispatchers.IO).launch {
                        triggerVastTracker(
                            event,
                            trackerName,
                            trackerNameShort,
                            sequenceNumber,
                            adDescription,
                            isInterstitial,
                            isInterstitialOrRewarded,
                            adSkippable,
                            appHeightDp,
                            appWidthDp,
                            trackerOffsetMs,
                            err,
                            null
                        )
                    }
                }
            }


        }

        // Like fireEvents, but takes ad metadata from the AdState and also forwards clickPos.
        fun fireProgressEvents(
            events: List<TrackingEvent>,
            vastAdData: AdState,
            sequenceNumber: Int? = null,
            trackerOffsetMs: Int = 0,
            err: VastErrorCode? = null,
            clickPos: Point? = null
        ) {
            // Log only when at least one event has not fired yet
            if (events.any { !it.fired }) {
                // Only reached on a non-empty list, since any is false when empty; the log uses
                // the first element's id.
                var eventName = events[0].id ?: ""
                if (err != null) eventName = "$eventName ${err.code}"
                SdkLogger.debug(
                    "BMAS:VAST_EVENTS",
                    if (events[0] is ProgressTracker) "progress: $eventName" else eventName
                )
            }

            // Fields are passed in this mapping: adTitle as adDescription, adSystem as
            // trackerNameShort, adDescription as trackerName.
            val adDescription: String? = vastAdData.adDescription
            val trackerNameShort: String? = vastAdData.adSystem
            val trackerName: String? = vastAdData.adTitle

            val isInterstitial = vastAdData.type == AdType.INTERSTITIAL
            // Rewarded ads count for this flag but not for isInterstitial.
            val isInterstitialOrRewarded = vastAdData.type == AdType.INTERSTITIAL || vastAdData.type == AdType.REWARDED

            val adSkippable = vastAdData.skippable
            // The landscape dimensions are sent for both values whatever the current orientation.
            val appHeightDp: Int? = ScreenSize.getLandscapeHeight()
            val appWidthDp: Int? = ScreenSize.getLandscapeWidth()

            events.forEach { event ->
                if (!event.fired || event.repeatable) {
                    event.fired = true

                    CoroutineScope(Dispatchers.IO).launch {
                        triggerVastTracker(
                            event,
                            trackerName,
                            trackerNameShort,
                            sequenceNumber,
                            adDescription,
                            isInterstitial,
                            isInterstitialOrRewarded,
                            adSkippable,
                            appHeightDp,
                            appWidthDp,
                            trackerOffsetMs,
                            err,
                            clickPos
                        )

                    }


                }
            }


        }
    }
}
