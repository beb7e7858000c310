/*
 * Callback that accepts a Point and does nothing, shared through one INSTANCE.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

class PointUnitFunction : (Point) -> Unit {
	override fun invoke(point: Point) {}

	companion object {
		@JvmField
		val INSTANCE = PointUnitFunction()
	}
}
