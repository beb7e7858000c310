/*
 * Applies a mute state to both the video and the VPAID presenters of an AdViewListener. Only
 * presenters whose adData.muted differs are changed and tracked.
 */
package com.eltetor.mobileadssdk.internal

import vast.AdViewListener

internal class MuteToggleListener(val controller: AdViewListener) :
  (Boolean) -> Unit {

  /**
   * The video and the VPAID presenter are each marked only when their stored flag differs, so a
   * repeated value fires no mark call.
   */
  override fun invoke(muted: Boolean) {
    // notify the presenters about the mute state
    controller.videoAdPresenter?.let { ad ->
      if (ad.adData.muted != muted) {
        // The flag is set before the mark call; markMuted and markUnmuted then set it again to the
        // same value.
        ad.adData.muted = muted
        if (muted) ad.markMuted() else ad.markUnmuted()
      }
    }

    controller.vpaidAdPresenter?.let { ad ->
      if (ad.adData.muted != muted) {
        ad.adData.muted = muted
        if (muted) ad.markMuted() else ad.markUnmuted()
      }
    }
  }
}
