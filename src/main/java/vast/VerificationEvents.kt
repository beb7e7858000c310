package vast

import org.w3c.dom.Node

// Verification events in XML, extends tracking events with not executed
internal class VerificationEvents(trackingEventsNode: Node) : TrackingEventsBase(trackingEventsNode) {
    /**
     * URLs of the "verificationNotExecuted" events, read through the base class helper.
     */
    val notExecutedUrls = getTrackingList("verificationNotExecuted")
}
