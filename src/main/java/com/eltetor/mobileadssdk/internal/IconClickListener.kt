/*
 * Handles clicks on an ad's icon for its AdPresenter owner. It checks and sets the owner's
 * clickTracked flag, fires the icon's click trackers with the click point, and opens the
 * click-through URL through owner.openClickUrl.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import vast.AdPresenter
import vast.TrackingEvent

/**
 * Callback that handles icon click events: fires the click trackers once and opens the click URL through the owning [AdPresenter].
 *
 * @param owner the owning [AdPresenter] instance.
 */
internal class IconClickListener(
    private val owner: AdPresenter
) : (String?, Point?) -> Unit {

    /**
     * Invoked when a click occurs.
     * @param clickUrl the click-through URL that the user clicked on.
     * @param clickPoint the point on the ad where the click was detected.
     */
    override fun invoke(clickUrl: String?, clickPoint: Point?) {
        // Only the first click fires trackers and opens a URL; this class never resets the flag,
        // so later clicks do nothing.
        if (owner.clickTracked.not()) {
            owner.clickTracked = true

            // Fire tracking events for the click.
            owner.icon?.apply {
                TrackingEvent.TrackingEventDispatcher.fireProgressEvents(clickTrackers, parentVastAdData, clickPos = clickPoint)
            }

            // Use the provided click URL or fallback to the ad's predefined click-through URL.
            val clickUrlToOpen = clickUrl ?: owner.icon?.clickThroughUrl

            // Open the click-through URL through the owner.
            owner.openClickUrl(clickUrlToOpen)
        }
    }
}
