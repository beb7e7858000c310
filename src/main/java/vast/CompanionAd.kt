package vast

import org.w3c.dom.Node

// Companion ad in VAST: handles variants from one of CompanionAds
internal class CompanionAd(companionNode: Node) {
        /**
         * Absent sizes stay null here rather than becoming 0 as in MediaFile.
         */
        val width: Int? = XmlUtils.getAttributeText(companionNode, "width")?.toInt()
        val height: Int? = XmlUtils.getAttributeText(companionNode, "height")?.toInt()
        private val adId: String? = XmlUtils.getAttributeText(companionNode, "adSlotID") // not used
        val creativeResource = CompanionResource(companionNode)
        val clickThroughUrl: String? = XmlUtils.findChildNode(companionNode, "CompanionClickThrough")?.let {
            XmlUtils.getNodeText(it)
        }
        /**
         * Tracker nodes without text are dropped; each kept one is repeatable and labeled
         * "companionClick".
         */
        val clickTrackers = XmlUtils.findChildNodes(companionNode, "CompanionClickTracking").mapNotNull {
            it.let { XmlUtils.getNodeText(it) }
                ?.let { TrackingEvent(it, "companionClick", true) }
        }
        val trackingEvents: CreativeViewTracking? = XmlUtils.findChildNode(companionNode, "TrackingEvents")?.let { CreativeViewTracking(it) }
        /**
         * True when at least one of the HTML, iframe or static resources is non-null and
         * non-empty.
         */
        val hasResource: Boolean = listOf(
            creativeResource.htmlResource,
            creativeResource.iframeResource,
            creativeResource.staticResource).any { !it.isNullOrEmpty() }
}
