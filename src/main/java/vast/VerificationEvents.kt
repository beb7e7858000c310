package vast

import org.w3c.dom.Node

// Verification events in XML, extends tracking events with not executed
internal class VerificationEvents(trackingEventsNode: Node) : TrackingEventsBase(trackingEventsNode) {
    /**
     * Trackers of the "verificationNotExecuted" events, read through the base class helper.
     */
    val notExecutedTrackers = getTrackingList("verificationNotExecuted")
}
