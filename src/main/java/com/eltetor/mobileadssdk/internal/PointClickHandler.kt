/*
 * Handles a tap at a point: it reports the point to the view's point callback unless the view is
 * blocked, and it always performs the view's click.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import vast.ClickableAdView

internal class PointClickHandler(private val clickableView: ClickableAdView) : (Point) -> Unit {
    override fun invoke(point: Point) {
        if (!clickableView.blocked) {
            clickableView.onPointClick.invoke(null, point)
        }
        clickableView.performClick()
    }
}
