/*
 * Splits a VAST TrackingEvents node into ordered lists by kind. Quartile URLs become percent
 * trackers at 0.25, 0.5 and 0.75. The "progress" nodes are read twice: those whose offset is a
 * percentage join the percent list, and those with a valid timestamp join the time list after a
 * "start" entry at 0. Both lists are sorted before they are stored.
 */
package vast

import logging.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage
import org.w3c.dom.Node

internal class VastTrackingEvents(trackingEventsNode: Node) : TrackingEvents(trackingEventsNode) {
    val percentTrackers: List<PercentTrackingEvent>
    val timeTrackers: List<ProgressTracker>

    init {
        val percentList = mutableListOf<PercentTrackingEvent>()
        for (url in getTrackingUrls("firstQuartile"))
            percentList.add(PercentTrackingEvent(url, 0.25f))
        for (url in getTrackingUrls("midpoint"))
            percentList.add(PercentTrackingEvent(url, 0.5f))
        for (url in getTrackingUrls("thirdQuartile"))
            percentList.add(PercentTrackingEvent(url, 0.75f))

        findTrackingNodes("progress").forEach {
            val offsetAttr = it.getAttributeText("offset")

            // A missing offset, or one not in percentage form, skips the node; this keeps
            // offsetAttr non-null for the !! below.
            if (offsetAttr?.let { attr -> PercentTrackingEvent.Utils.isPercentage(attr) } != true) return@forEach

            val text = it.getNodeText()

            try {
                val percent = PercentTrackingEvent.Utils.parsePercentage(offsetAttr!!)
                // A negative percentage or a node without URL text is dropped silently; a parse
                // exception is logged and the loop moves on.
                if (percent >= 0 && text != null) percentList.add(
                    PercentTrackingEvent(
                        text,
                        percent
                    )
                )
            } catch (e: Exception) {
                SdkLogger.warn(
                    "BMAS",
                    ErrorMessage.FAILED_TO_PARSE_TRACKER_OFFSET.format(
                        offsetAttr
                    )
                )
            }
        }
        percentTrackers = percentList.sorted()

        val timeList = mutableListOf<ProgressTracker>()
        getTrackingUrls("start").forEach { timeList.add(ProgressTracker(it, 0, "start")) }

        findTrackingNodes("progress").forEach { node ->
            val timestampAttr = node.getAttributeText("offset")

            if (timestampAttr?.let { ProgressTracker.Timestamps.isValidTimestamp(it) } != true) return@forEach

            val text = node.getNodeText()

            if (text != null) {
                val timestamp = DurationParser.parse(timestampAttr)
                // A null parse result or a negative time drops the node.
                if (timestamp != null && timestamp >= 0) timeList.add(
                    ProgressTracker(
                        text,
                        timestamp,
                        timestampAttr
                    )
                )
            }
        }
        timeTrackers = timeList.sorted()
    }

    val completeTrackers = getTrackingList("complete")
    /**
     * Entries from "close" come first, followed by those from "closeLinear".
     */
    val closeTrackers =
        getTrackingList("close").plus(getTrackingList("closeLinear"))
    val loadedTrackers = getTrackingList("loaded")
}
