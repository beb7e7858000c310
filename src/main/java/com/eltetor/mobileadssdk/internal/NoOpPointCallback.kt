package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Shared default point callback. It ignores both the label and the point.
 */
internal object NoOpPointCallback : (String?, Point) -> Unit {
    override fun invoke(p1: String?, p2: Point) {}
}
