/*
 * Reads a VAST Linear element when constructed into tracking events, a click-through URL, click
 * trackers, media files, icons and ad parameters, wrapping child nodes in their own types. A
 * missing VideoClicks, MediaFiles or Icons element gives an empty list instead of null.
 */
package vast

import org.w3c.dom.Node

internal class LinearAd(linearNode: Node, val universalAdId: String?) {
    val trackingEvents: VastTrackingEvents? = linearNode.findChildNode("TrackingEvents")?.let { VastTrackingEvents(it) }
    val clickThroughUrl: String? = linearNode.findChildNode("VideoClicks")?.let { videoClicksNode ->
        videoClicksNode.findChildNode("ClickThrough")?.let {
            it.getNodeText()
        }
    }
    /**
     * mapNotNull drops ClickTracking elements that have no text. Each remaining one becomes a
     * tracker with the event name "click" and the repeatable flag set.
     */
    val clickTrackers = (linearNode.findChildNode("VideoClicks"))?.let { videoClicksNode ->
        videoClicksNode.findChildNodes("ClickTracking").mapNotNull { clickTrackingNode ->
            clickTrackingNode.let { it.getNodeText() }
                ?.let { TrackingEvent(it, "click", true) }
        }
    } ?: emptyList()
    private val skipOffset = linearNode.getAttributeText("skipoffset")
    val mediaFiles = linearNode.findChildNode("MediaFiles")?.let {
        it.findChildNodes("MediaFile").map { node -> MediaFile(node) }
    } ?: emptyList()
    val icons= linearNode.findChildNode("Icons")?.let {
        it.findChildNodes("Icon").map { node -> VastIcon(node) }
    } ?: emptyList()
    val adParameters = linearNode.findChildNode("AdParameters")?.let {
        it.getNodeText()
    }
    init {
        linearNode.findChildNode("Duration")?.let { durationNode ->
            durationNode.getNodeText()?.let { bodyText -> DurationParser.parse(bodyText) }
        }
    }
}
