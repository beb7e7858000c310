package vast

import org.w3c.dom.Node

class VastIcon(iconNode: Node) {

    /**
     * A missing width or height gives null, but a non-numeric value makes toInt throw while the
     * icon is being built.
     */
    val width = XmlUtils.getAttributeText(iconNode, "width")?.toInt()
    val height = XmlUtils.getAttributeText(iconNode, "height")?.toInt()
    val xPosition = XmlUtils.getAttributeText(iconNode, "xPosition")
    val yPosition = XmlUtils.getAttributeText(iconNode, "yPosition")
    val offset = XmlUtils.getAttributeText(iconNode, "offset")?.let { DurationParser.parse(it) }
    val duration = XmlUtils.getAttributeText(iconNode, "duration")?.let { DurationParser.parse(it) }
    val resource = CompanionResource(iconNode)

    /**
     * Click trackers are repeatable and view trackers are not. Entries without text are dropped,
     * and a missing IconClicks element gives an empty list.
     */
    val clickTrackings = XmlUtils.findChildNode(iconNode, "IconClicks")?.let { iconClicks ->
        XmlUtils.findChildNodes(iconClicks, "IconClickTracking").mapNotNull { iconClickTrackingNode ->
            XmlUtils.getNodeText(iconClickTrackingNode)?.let { url -> TrackingEvent(url, "iconClick", true)
            }
        }
    } ?: listOf()

    val clickThrough = XmlUtils.findChildNode(iconNode, "IconClicks")?.let { iconClicks ->
        XmlUtils.findChildNode(iconClicks, "IconClickThrough")
    }?.let { iconClickThroughNode ->
        XmlUtils.getNodeText(iconClickThroughNode)
    }

    val viewTrackings = XmlUtils.findChildNodes(iconNode, "IconViewTracking").mapNotNull { iconViewTrackingNode ->
        XmlUtils.getNodeText(iconViewTrackingNode)?.let { url -> TrackingEvent(id = "iconView", content = url, repeatable = false) }
    }
}
