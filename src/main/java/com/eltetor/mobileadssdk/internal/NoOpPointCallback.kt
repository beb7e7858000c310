package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Shared default point callback. It ignores both the id and the point.
 */
internal object NoOpPointCallback : (String?, Point) -> Unit {
    override fun invoke(id: String?, point: Point) {}
}
