/*
 * Collects pause, resume, mute and unmute tracking events from a tracking-events node, plus the
 * skip list read through getTrackingList.
 */
package vast

import org.w3c.dom.Node

internal abstract class TrackingEvents(trackingEventsNode: Node) : TrackingEventsBase(trackingEventsNode) {

    val pauseTrackings = buildTrackingEvents("pause", true)
    val resumeTrackings = buildTrackingEvents("resume", true)
    val skipTrackings = getTrackingList("skip")
    val muteTrackings = buildTrackingEvents("mute", true)
    val unmuteTrackings = buildTrackingEvents("unmute", true)
}
