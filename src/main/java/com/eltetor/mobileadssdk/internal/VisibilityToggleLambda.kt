package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

internal class VisibilityToggleLambda(val controller: AdViewListener) :
  (Boolean) -> Unit {

  /**
   * The controller and the session are each marked only when their stored flag differs, so a
   * repeated value fires no mark call.
   */
  override fun invoke(visible: Boolean) {
    // notify ad controller about the visibility
    controller.videoAdView?.let { ad ->
      if (ad.adData.muted != visible) {
        ad.adData.muted = visible
        if (visible) ad.markVisible() else ad.markHidden()
      }
    }

    controller.vpaidAdView?.let { ad ->
      if (ad.adData.muted != visible) {
        ad.adData.muted = visible
        if (visible) ad.markVisible() else ad.markHidden()
      }
    }
  }
}
