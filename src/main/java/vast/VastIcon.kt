/*
 * Reads a VAST Icon node into size, position, timing, resource and tracker fields. Width and
 * height go through toInt, which throws on non-numeric text. Any missing attribute gives null, and
 * the click trackers and click-through both come from the IconClicks child.
 */
package vast

import org.w3c.dom.Node

internal class VastIcon(iconNode: Node) {

    val width = iconNode.getAttributeText("width")?.toInt()
    val height = iconNode.getAttributeText("height")?.toInt()
    val xPosition = iconNode.getAttributeText("xPosition")
    val yPosition = iconNode.getAttributeText("yPosition")
    val offset = iconNode.getAttributeText("offset")?.let { DurationParser.parse(it) }
    val duration = iconNode.getAttributeText("duration")?.let { DurationParser.parse(it) }
    val resource = CompanionResource(iconNode)

    /**
     * Empty when IconClicks is missing, and tracking nodes without text are dropped.
     */
    val clickTrackings = iconNode.findChildNode("IconClicks")?.let { iconClicks ->
        iconClicks.findChildNodes("IconClickTracking").mapNotNull { iconClickTrackingNode ->
            iconClickTrackingNode.getNodeText()?.let { url -> TrackingEvent(url, "iconClick", true)
            }
        }
    } ?: listOf()

    val clickThrough = iconNode.findChildNode("IconClicks")?.let { iconClicks ->
        iconClicks.findChildNode("IconClickThrough")
    }?.let { iconClickThroughNode ->
        iconClickThroughNode.getNodeText()
    }

    /**
     * View trackers are read from the icon node itself rather than from IconClicks.
     */
    val viewTrackings = iconNode.findChildNodes("IconViewTracking").mapNotNull { iconViewTrackingNode ->
        iconViewTrackingNode.getNodeText()?.let { url -> TrackingEvent(url, "iconView", false) }
    }
}
