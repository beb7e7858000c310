package vast

import com.eltetor.mobileadssdk.internal.AdSlot
import java.util.LinkedHashSet

/**
 * Represents the state and metadata of a VAST ad response.
 * Contains creative assets, tracking URLs, metadata, and VPAID data for ad playback and reporting.
 * Extends [com.eltetor.mobileadssdk.internal.AdSlot].
 */
internal class AdState : AdSlot() {
    /** The linear creative's UniversalAdId. */
    var universalAdId: String? = null

    /** Impression tracking URLs. */
    val impressionUrls = ArrayList<String>()

    /** Error tracking URLs. */
    val errorUrls = ArrayList<String>()

    /** Creative tracking URLs. */
    val creativeUrls = ArrayList<String>()

    /** Companion ad URLs. */
    val companionUrls = ArrayList<String>()

    /** Ad system name. */
    var adSystem: String? = null

    /** Verification URLs for viewability and brand safety. */
    val verificationUrls = ArrayList<String>()

    /** URLs to fire when the video starts. */
    val startUrls = ArrayList<String>()

    /** URLs to fire at the first quartile of the video. */
    val firstQuartileUrls = ArrayList<String>()

    /** URLs to fire at the midpoint of the video. */
    val midpointUrls = ArrayList<String>()

    /** URLs to fire at the third quartile of the video. */
    val thirdQuartileUrls = ArrayList<String>()

    /** URLs to fire when the video completes. */
    val completeUrls = ArrayList<String>()

    /** URLs to fire when the video is paused. */
    val pauseUrls = ArrayList<String>()

    /** URLs to fire when the video is resumed. */
    val resumeUrls = ArrayList<String>()

    /** URLs to fire when the ad is clicked. */
    val clickUrls = ArrayList<String>()

    /** URLs to fire when the ad is skipped. */
    val skipUrls = LinkedHashSet<String>()

    /** The icon shown over the video: its time, resource and trackers. */
    var icon: vast.IconCreative? = null

    /** The media to play: the cached video's URI or the VPAID script's URL. */
    var mediaUrl: String? = null

    /** The VPAID ad, if the ad is one. */
    var vpaid: vast.VpaidData? = null

    /** Verification scripts (OM SDK) with their not-executed trackers. */
    val verifications = ArrayList<VastVerification>()

    var clickThroughUrl: String? = null
    var skippable = false
    var muted = false
    val creatives = ArrayList<CompanionCreative>()

    // The trackers of the ad, fired with the VAST macros filled in.
    val impressionTrackers = ArrayList<TrackingEvent>()
    /** The <Error> trackers of the inline ad and of the wrappers before it. */
    val errorTrackers = ArrayList<TrackingEvent>()
    val clickTrackers = ArrayList<TrackingEvent>()
    val percentTrackers = ArrayList<PercentTrackingEvent>()
    val timeTrackers = ArrayList<ProgressTracker>()
    /** Fired on mute. */
    val muteTrackers = ArrayList<TrackingEvent>()
    /** Fired on unmute. */
    val unmuteTrackers = ArrayList<TrackingEvent>()
    val pauseTrackers = ArrayList<TrackingEvent>()
    val resumeTrackers = ArrayList<TrackingEvent>()
    val closeTrackers = ArrayList<TrackingEvent>()
    val completeTrackers = ArrayList<TrackingEvent>()
    val loadedTrackers = ArrayList<TrackingEvent>()
}
