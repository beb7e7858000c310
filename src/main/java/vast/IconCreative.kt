package vast

/**
 * One icon's offset and duration (ms, -1 when not given), resource and trackers, kept with the
 * AdState it came from.
 */
internal class IconCreative(
    val offset: Int,
    val duration: Int,
    val vastResource: IconResource,
    val clickTrackers: List<TrackingEvent>,
    val clickThroughUrl: String?,
    val viewTrackers: List<TrackingEvent>,
    val parentVastAdData: AdState

)
