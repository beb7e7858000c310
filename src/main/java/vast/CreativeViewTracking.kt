package vast

import org.w3c.dom.Node

/**
 * Represents tracking events for creative views in a VAST ad response.
 * Contains tracking events that fire when the creative is viewed.
 *
 * @property creativeViewTrackers List of creative view tracking events.
 * @param trackingEventsNode The XML node containing tracking events.
 */
internal class CreativeViewTracking(trackingEventsNode: Node) : TrackingEventsBase(trackingEventsNode) {
    /**
     * Collects Tracking entries whose event is creativeView, not repeatable.
     */
    val creativeViewTrackers = buildTrackingEvents("creativeView")
}
