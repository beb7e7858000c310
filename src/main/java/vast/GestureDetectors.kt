/*
 * Builds a GestureDetector that reports each single tap as a rounded screen-coordinate Point to a
 * callback.
 */
package vast

import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import com.eltetor.mobileadssdk.internal.PointClickHandler

internal fun createActionDetector(context: Context, action: PointClickHandler): GestureDetector {
    return createTapDetector(context, action)
}

internal fun createTapDetector(context: Context, action: (Point) -> Unit): GestureDetector {
    return GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true claims the gesture, so the detector goes on to deliver the later events,
        // including onSingleTapUp.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Using (this + 0.5) and .toInt() ensures we round to the right .5
            val point = Point((e.rawX + 0.5f).toInt(), (e.rawY + 0.5f).toInt())
            action(point)
            return true
        }
    })
}
