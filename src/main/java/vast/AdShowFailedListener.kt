/*
 * Finishes the presenter's ad when a bus event reports that showing the ad failed, and ignores all
 * other event types.
 */
package vast

import com.eltetor.mobileadssdk.internal.BaseAdPresenter
import com.eltetor.mobileadssdk.internal.EventBus

internal class AdShowFailedListener(private val presenter: BaseAdPresenter) : EventBus.AdEventListener {
    override fun onEvent(event: EventBus.AdEvent) {
        if (event.type == EventBus.AdEvent.AdEventType.AD_SHOW_FAILED) {
            presenter.finishAd()
        }
    }
}
