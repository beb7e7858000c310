/*
 * Holds one companion creative and ranks it against a screen: computeScore combines the resource
 * kind's weight with ScoreUtils.sizeDistance, so a higher score means a better fit. The tracker
 * lists are copied into new mutable lists at construction, so changes to them do not reach the
 * lists passed in.
 */
package vast

import com.eltetor.mobileadssdk.internal.VastResource
import com.eltetor.mobileadssdk.internal.VastResource.ResourceType
import com.eltetor.mobileadssdk.internal.VastResource.StaticResourceType

/** A companion ad that can be shown: its size, resource, click-through and trackers. */
internal class CompanionCreative {
    val width: Int
    val height: Int
    val vastResource: VastResource
    val clickThroughUrl: String?
    val clickTrackers: MutableList<TrackingEvent>
    val creativeViewTrackers: MutableList<TrackingEvent>
    val parentVastAdData : AdState
    constructor(
        width: Int,
        height: Int,
        vastResource: VastResource,
        clickThroughUrl: String?,
        clickTrackers: List<TrackingEvent>,
        creativeViewTrackers: List<TrackingEvent>,
        parentVastAdData : AdState
    ) {
        this.width = width
        this.height = height
        this.vastResource = vastResource
        this.clickThroughUrl = clickThroughUrl
        this.clickTrackers = clickTrackers.toMutableList()
        this.creativeViewTrackers = creativeViewTrackers.toMutableList()
        this.parentVastAdData = parentVastAdData
    }

    /**
     * Score is the type weight divided by one plus the size distance, so it is 0 when any
     * dimension is zero or the resource is JavaScript. For example, a static image at distance 1
     * scores 0.8 / 2 = 0.4.
     */
    fun computeScore(screenHeight: Int, screenWidth: Int): Double {

        var score: Double = 0.0
        // Zeros are caught here because sizeDistance would return Double.MAX_VALUE for them; a
        // negative dimension still gets through and scores the weight divided by Double.MAX_VALUE,
        // which is near zero.
        if (width == 0 || height == 0 || screenWidth == 0 || screenHeight == 0) {score = 0.0}
        else {
            val distance = ScoreUtils.sizeDistance(width, height, screenWidth, screenHeight)
            var typeWeight = 0.0
            // HTML resources weigh 1.2, iframes and other static resources 1.0, and images 0.8.
            when (vastResource.type) {
                ResourceType.HTML_RESOURCE -> typeWeight = 1.2
                ResourceType.STATIC_RESOURCE ->
                    when (vastResource.staticResourceType) {
                        StaticResourceType.IMAGE -> typeWeight = 0.8
                        StaticResourceType.JAVASCRIPT -> typeWeight = 0.0
                        StaticResourceType.NONE -> typeWeight = 1.0
                    }
                ResourceType.IFRAME_RESOURCE -> typeWeight = 1.0
            }
            // For example, an HTML resource at distance 0.5 scores 1.2 / 1.5 = 0.8, above an
            // iframe of the same size at 1.0 / 1.5 ≈ 0.67.
            score = (typeWeight / (1 + distance))
        }
        return score
    }
}
