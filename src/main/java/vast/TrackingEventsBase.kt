package vast

import org.w3c.dom.Node
import java.util.ArrayList

/**
 * Base class for parsing tracking events from a XML node.
 * Provides utility methods to extract tracking URLs for specific events.
 *
 * @property node The XML node containing tracking events.
 * @constructor Initializes [vast.TrackingEventsBase] with a XML node.
 *
 * @param trackingEventsNode The XML node containing tracking events.
 */
internal abstract class TrackingEventsBase(trackingEventsNode: Node) {
    val node: Node = trackingEventsNode

    /**
     * Finds all nodes with the specified event type.
     *
     * @param attributeValue The event type to search for (e.g., "creativeView").
     * @return List of matching XML nodes.
     */
    fun findTrackingNodes(attributeValue: String): ArrayList<Node> {
        // Matches Tracking elements whose event attribute equals attributeValue.
        return node.findChildNodesByAttribute(
            "Tracking",
            "event",
            listOf(attributeValue)
        )
    }

    /**
     * Builds a list of [vast.TrackingEvent] objects for the specified event type.
     *
     * @param attributeValue The event type to build tracking events for.
     * @param repeatable Whether the event may fire again.
     * @return List of [vast.TrackingEvent] objects.
     */
    fun buildTrackingEvents(attributeValue: String, repeatable: Boolean = false): ArrayList<vast.TrackingEvent> {
        // Each URL becomes one event carrying the same event type and repeatable flag.
        return ArrayList(getTrackingUrls(attributeValue).map {
            vast.TrackingEvent(it, attributeValue, repeatable)
        })
    }

    fun getTrackingList(attributeValue: String) = buildTrackingEvents(attributeValue)

    /**
     * Extracts tracking URLs for the specified event type.
     *
     * @param attributeValue The event type to extract URLs for.
     * @return List of tracking URLs.
     */
    fun getTrackingUrls(attributeValue: String): ArrayList<String> {
        val events = ArrayList(findTrackingNodes(attributeValue))
        // Nodes whose text is null are dropped, so three nodes with one textless node give two
        // URLs.
        return ArrayList(events.mapNotNull { it.getNodeText() })
    }
}
