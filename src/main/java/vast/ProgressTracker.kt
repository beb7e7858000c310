/*
 * Represents a tracking event tied to a playback offset in milliseconds. Trackers compare by that
 * offset, so sorted collections follow playback order. Timestamps checks two-digit hh:mm:ss
 * strings with an optional three-digit fraction.
 */
package vast

/**
 * Tracking progress points for a video ad.
 */

internal class ProgressTracker : TrackingEvent, Comparable<ProgressTracker> {

    val offsetMillis: Int

    constructor(offsetMillis: Int) : super("") {
        this.offsetMillis = offsetMillis
    }

    /**
     * Trackers built this way are non-repeatable, and the four-argument constructor sets the flag
     * explicitly.
     */
    constructor(url: String, offsetMillis: Int, eventName: String?) : this(url, offsetMillis, false, eventName)

    constructor(url: String, offsetMillis: Int, repeatable: Boolean, eventName: String?) : super(url, eventName, repeatable) {
        this.offsetMillis = offsetMillis
    }

    override fun compareTo(other: ProgressTracker) = offsetMillis.compareTo(other.offsetMillis)

    override fun toString(): String {
        return "${offsetMillis}ms: $url"
    }

    object Timestamps {
        fun isValidTimestamp(progressValue: String): Boolean {
            val regExp = "\\d{2}:\\d{2}:\\d{2}(.\\d{3})?".toRegex()
            return regExp.matches(progressValue)
        }
    }
}
