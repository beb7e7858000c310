package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Class form of a click lambda; URL and point are passed through unchanged.
 */
internal class ClickListenerAdapter(
  val clickHandler: (String?, Point?) -> Unit
) : (String?, Point?) -> Unit {

  override fun invoke(p1: String?, p2: Point?) {
    clickHandler(p1, p2)
  }
}
