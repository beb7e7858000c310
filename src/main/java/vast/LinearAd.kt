package vast

import org.w3c.dom.Node

class LinearAd(linearNode: Node, val adId: String?) {
    val trackingEvents: VastTrackingEvents? = XmlUtils.findChildNode(linearNode, "TrackingEvents")?.let { VastTrackingEvents(it) }
    /**
     * Null when either VideoClicks or its ClickThrough child is missing.
     */
    val clickThroughUrl: String? = XmlUtils.findChildNode(linearNode, "VideoClicks")?.let { videoClicksNode ->
        XmlUtils.findChildNode(videoClicksNode, "ClickThrough")?.let {
            XmlUtils.getNodeText(it)
        }
    }
    /**
     * A missing VideoClicks gives an empty list; ClickTracking nodes without text are dropped, and
     * the rest become repeatable "click" trackers.
     */
    val clickTrackers = (XmlUtils.findChildNode(linearNode, "VideoClicks"))?.let { videoClicksNode ->
        XmlUtils.findChildNodes(videoClicksNode, "ClickTracking").mapNotNull { clickTrackingNode ->
            clickTrackingNode.let { XmlUtils.getNodeText(it) }
                ?.let { TrackingEvent(it, "click", true) }
        }
    } ?: emptyList()
    private val skipOffset = XmlUtils.getAttributeText(linearNode, "skipoffset")
    /**
     * Absent MediaFiles or Icons containers yield empty lists, never null.
     */
    val mediaFiles = XmlUtils.findChildNode(linearNode, "MediaFiles")?.let {
        XmlUtils.findChildNodes(it, "MediaFile").map { node -> MediaFile(node) }
    } ?: emptyList()
    val icons= XmlUtils.findChildNode(linearNode, "Icons")?.let {
        XmlUtils.findChildNodes(it, "Icon").map { node -> VastIcon(node) }
    } ?: emptyList()
    val adParameters = XmlUtils.findChildNode(linearNode, "AdParameters")?.let {
        XmlUtils.getNodeText(it)
    }
    init {
        XmlUtils.findChildNode(linearNode, "Duration")?.let { durationNode ->
            XmlUtils.getNodeText(durationNode)?.let { bodyText -> DurationParser.parse(bodyText) }
        }
    }
}
