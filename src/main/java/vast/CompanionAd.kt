/*
 * Reads one companion element of a VAST document when constructed: its size attributes, its
 * resource, its click-through URL, its click trackers and its tracking events. hasResource is true
 * when any of the HTML, iframe or static resources is non-empty.
 */
package vast

import org.w3c.dom.Node

// Companion ad in VAST: handles variants from one of CompanionAds
internal class CompanionAd(companionNode: Node) {
        /**
         * A width or height attribute that isn't an integer makes toInt throw, so construction
         * fails.
         */
        val width: Int? = companionNode.getAttributeText("width")?.toInt()
        val height: Int? = companionNode.getAttributeText("height")?.toInt()
        private val adSlotId: String? = companionNode.getAttributeText("adSlotID") // not used
        val creativeResource = CompanionResource(companionNode)
        val clickThroughUrl: String? = companionNode.findChildNode("CompanionClickThrough")?.let {
            it.getNodeText()
        }
        val clickTrackers = companionNode.findChildNodes("CompanionClickTracking").mapNotNull {
            it.let { it.getNodeText() }
                ?.let { TrackingEvent(it, "companionClick", true) }
        }
        val trackingEvents: CreativeViewTracking? = companionNode.findChildNode("TrackingEvents")?.let { CreativeViewTracking(it) }
        val hasResource: Boolean = listOf(
            creativeResource.htmlResource,
            creativeResource.iFrameResource,
            creativeResource.staticResource).any { !it.isNullOrEmpty() }
}
