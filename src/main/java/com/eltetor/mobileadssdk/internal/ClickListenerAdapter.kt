/*
 * Wraps a URL-and-point click callback in a class of the same function type, forwarding each call
 * unchanged.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal class ClickListenerAdapter(
  val clickHandler: (String?, Point?) -> Unit
) : (String?, Point?) -> Unit {

  override fun invoke(url: String?, point: Point?) {
    clickHandler(url, point)
  }
}
