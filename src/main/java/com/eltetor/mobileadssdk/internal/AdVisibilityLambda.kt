package com.eltetor.mobileadssdk.internal

/**
 * Unlike VisibilityToggleLambda, fires trackers on every call, even for a repeated value.
 */
internal class AdVisibilityLambda(val presenter: AdPresenter) :
  (Boolean) -> Unit {

  override fun invoke(visible: Boolean) {
    if (visible) presenter.markVisible()
    else presenter.markHidden()
  }
}
