/*
 * Forwards a tapped Point to the target's onClickPoint callback, then fires the view's click.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import kotlin.jvm.internal.Lambda
import vast.ImageViewTarget

class ClickPointHandler(val view: ImageViewTarget) : Lambda<Unit>(1), (Point) -> Unit {

    override fun invoke(point: Point) {
        view.onClickPoint.invoke(point)
        view.performClick()
    }
}
