/*
 * Models tracking events tied to a fraction of playback, with 25% stored as 0.25. The companion
 * checks and parses percentage strings, logs a quartile name and passes the events, together with
 * the ad's state and screen size, to the shared dispatcher.
 */
package vast

import com.eltetor.mobileadssdk.internal.AdSlot
import logging.SdkLogger

/**
 * Events order by percent alone, so two events at the same percent compare as equal even when
 * their URLs differ.
 */
internal class PercentTrackingEvent : TrackingEvent, Comparable<PercentTrackingEvent> {
    val percent: Float

    /**
     * Builds an event with an empty URL, so only its percent carries meaning, which is all
     * compareTo uses.
     */
    constructor(percent: Float) : super("") {
        this.percent = percent
    }

    /**
     * Events built this way are not repeatable.
     */
    constructor(url: String, percent: Float) : this(url, percent, false)

    constructor(url: String, percent: Float, repeatable: Boolean) : super(url, repeatable) {
        this.percent = percent
    }

    override fun toString(): String {
        // For example, 0.25 prints as "25.0%: " followed by the URL.
        return "${percent * 100}%: ${this.url}"
    }

    override fun compareTo(other: PercentTrackingEvent): Int {
        return this.percent.compareTo(other.percent)
    }

    companion object Utils {
        fun isPercentage(progressValue: String): Boolean {
            // Accepts one or two digits or 100, followed by "%", so "5%" and "05%" match, while
            // "150%", "25" and "12.5%" do not.
            return Regex("((\\d{1,2})|(100))%").matches(progressValue)
        }

        fun parsePercentage(percentage: String): Float {
            // For example, "25%" gives 0.25; a non-numeric remainder throws NumberFormatException.
            return percentage.replace("%", "").toFloat() / 100
        }

        fun fireTrackingEvents(
            events: List<PercentTrackingEvent>,
            vastAdData: AdState,
            playheadMillis: Int?
        ) {
            // Logs only if at least one event is unfired, which also keeps an empty list away from
            // events[0].
            if(events.any { !it.fired }) {
                val firstTrackingPercentage = events[0].percent

                // Exact float matches work because 25, 50 and 75 divided by 100 give exactly
                // 0.25f, 0.5f and 0.75f.
                when (firstTrackingPercentage) {
                    0.25f -> SdkLogger.log("BMAS:VAST_EVENTS", "firstQuartile")
                    0.5f -> SdkLogger.log("BMAS:VAST_EVENTS", "midpoint")
                    0.75f -> SdkLogger.log("BMAS:VAST_EVENTS", "thirdQuartile")
                    else -> SdkLogger.log("BMAS:VAST_EVENTS", "progress: ${firstTrackingPercentage * 100}%")
                }
            }

            // The whole list, including events already fired, is passed on, along with the
            // playhead, which may be null.
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                events,
                vastAdData.universalAdId,
                vastAdData.adSystem,
                playheadMillis,
                vastAdData.mediaUrl,
                vastAdData.type == AdSlot.AdType.INTERSTITIAL,
                (vastAdData.type == AdSlot.AdType.REWARDED || vastAdData.type == AdSlot.AdType.INTERSTITIAL),
                vastAdData.skippable,
                ScreenSize.getCurrentHeight(),
                ScreenSize.getCurrentWidth(),
                0
            )
        }
    }
}
