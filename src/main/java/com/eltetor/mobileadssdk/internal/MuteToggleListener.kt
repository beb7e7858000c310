package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

internal class MuteToggleListener(val controller: AdViewListener) :
  (Boolean) -> Unit {

  /**
   * The controller and the session are each marked only when their stored flag differs, so a
   * repeated value fires no mark call.
   */
  override fun invoke(muted: Boolean) {
    // notify ad controller about the mute state
    controller.adController?.let { ad ->
      if (ad.adData.visible != muted) {
        ad.adData.visible = muted
        if (muted) ad.markMuted() else ad.markUnmuted()
      }
    }

    controller.adSession?.let { ad ->
      if (ad.adData.visible != muted) {
        ad.adData.visible = muted
        if (muted) ad.markMuted() else ad.markUnmuted()
      }
    }
  }
}
