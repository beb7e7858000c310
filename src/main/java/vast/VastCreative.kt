package vast

/**
 * One creative's size, resource and trackers, kept with the AdState it came from.
 */
internal class VastCreative(
    val width: Int,
    val height: Int,
    val vastResource: VastResource2,
    val clickTrackers: List<TrackingEvent>,
    val clickThroughUrl: String?,
    val viewTrackers: List<TrackingEvent>,
    val parentVastAdData: AdState

)
