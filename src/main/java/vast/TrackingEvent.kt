/*
 * Models a tracking URL with a fired flag and sends batches of them in the background. Both
 * dispatcher methods walk the list in order and skip events already fired unless they are marked
 * repeatable. They set fired on the calling thread and then launch triggerVastTracker on
 * Dispatchers.IO with the request context. fireEvents takes that context from its arguments;
 * fireProgressEvents derives it from an AdState and the current screen size, and logs the batch
 * first.
 */
package vast

import logging.SdkLogger
import android.graphics.Point
import com.eltetor.mobileadssdk.internal.AdSlot.AdType
import com.eltetor.mobileadssdk.internal.VastErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.eltetor.mobileadssdk.internal.triggerVastTracker
import kotlinx.coroutines.Dispatchers

internal open class TrackingEvent(val url: String, val eventName: String?, val repeatable: Boolean) {
    /**
     * Set once an event is dispatched and never cleared by these methods; for a non-repeatable
     * event it blocks later sends.
     */
    var fired = false


    /**
     * Reorders the arguments so repeatable and eventName can be left to their defaults.
     */
    constructor(url: String, repeatable: Boolean = false, eventName: String? = null) : this(
        url,
        eventName,
        repeatable
    )

    companion object TrackingEventDispatcher {

        fun fireEvents(
            events: List<TrackingEvent>,
            universalAdId: String? = null,
            adServingId: String? = null,
            playheadMillis: Int? = null,
            assetUri: String? = null,
            skippable: Boolean? = null,
            fullscreen: Boolean? = null,
            muted: Boolean? = null,
            adWidth: Int? = null,
            adHeight: Int? = null,
            reason: Int = 0,
            err: VastErrorCode? = null
        ) {
            events.forEach { event ->
                if (!event.fired || event.repeatable) {
                    // Marked before the launch, so a second call made right away does not send the
                    // event twice, and a request that later fails is not resent here.
                    event.fired = true

                    // Each event gets its own CoroutineScope, so the caller is not blocked and the
                    // launch is not tied to any lifecycle.
                    CoroutineScope(Dispatchers.IO).launch {
                        triggerVastTracker(
                            event,
                            universalAdId,
                            adServingId,
                            playheadMillis,
                            assetUri,
                            skippable,
                            fullscreen,
                            muted,
                            adWidth,
                            adHeight,
                            reason,
                            err,
                            null
                        )
                    }
                }
            }


        }

        fun fireProgressEvents(
            events: List<TrackingEvent>,
            vastAdData: AdState,
            playheadMillis: Int? = null,
            reason: Int = 0,
            err: VastErrorCode? = null,
            clickPos: Point? = null
        ) {
            // Log only when at least one event has not fired yet
            if (events.any { !it.fired }) {
                // Only the first event names the log line. events[0] is reached only when any()
                // found an unfired event, so an empty list is never indexed. A null name with an
                // error logs just a space and the code.
                var eventName = events[0].eventName ?: ""
                if (err != null) eventName = "$eventName ${err.code}"
                SdkLogger.debug(
                    "BMAS:VAST_EVENTS",
                    if (events[0] is ProgressTracker) "progress: $eventName" else eventName
                )
            }

            // The ad system goes as the ad serving id.
            val assetUri: String? = vastAdData.mediaUrl
            val adServingId: String? = vastAdData.adSystem
            val universalAdId: String? = vastAdData.universalAdId

            // The first flag is true for INTERSTITIAL only, the second for INTERSTITIAL or
            // REWARDED.
            val isInterstitial = vastAdData.type == AdType.INTERSTITIAL
            val isInterstitialOrRewarded = vastAdData.type == AdType.INTERSTITIAL || vastAdData.type == AdType.REWARDED

            val adSkippable = vastAdData.skippable
            // The screen height and width in the current orientation.
            val screenHeight: Int? = ScreenSize.getCurrentHeight()
            // Read once for the whole batch, so every event in it is sent with the same values.
            val screenWidth: Int? = ScreenSize.getCurrentWidth()

            events.forEach { event ->
                if (!event.fired || event.repeatable) {
                    event.fired = true

                    CoroutineScope(Dispatchers.IO).launch {
                        triggerVastTracker(
                            event,
                            universalAdId,
                            adServingId,
                            playheadMillis,
                            assetUri,
                            isInterstitial,
                            isInterstitialOrRewarded,
                            adSkippable,
                            screenHeight,
                            screenWidth,
                            reason,
                            err,
                            clickPos
                        )

                    }


                }
            }


        }
    }
}
