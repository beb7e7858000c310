/*
 * Routes a mute state to the presenter's markMuted or markUnmuted tracking.
 */
package com.eltetor.mobileadssdk.internal

/**
 * Unlike MuteToggleListener, fires trackers on every call, even for a repeated value.
 */
internal class MuteListener(val presenter: BaseAdPresenter) :
  (Boolean) -> Unit {

  override fun invoke(muted: Boolean) {
    if (muted) presenter.markMuted()
    else presenter.markUnmuted()
  }
}
