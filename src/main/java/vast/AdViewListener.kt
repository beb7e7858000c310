package vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.eltetor.mobileadssdk.internal.BaseAdPresenter
import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.VideoAdPresenter
import com.eltetor.mobileadssdk.internal.VpaidAdPresenter

/**
 * Listens to ad view events and controls the [VideoAdView]'s visibility and progress.
 * Implements listener interfaces for progress, reward, and close events, and manages UI updates on the main thread.
 *
 * @property vpaidAdPresenter The current VPAID ad presenter, if any.
 * @property videoAdPresenter The current VAST video ad presenter, if any.
 * @property view The [VideoAdView] instance to control.
 * @property context The context.
 */
internal class AdViewListener(
    val view: VideoAdView,
    val context: Context
) : AdPresenter.ProgressListener,
    BaseAdPresenter.OnRewardListener,
    BaseAdPresenter.OnCloseListener {
    /** The current VPAID ad presenter, if any. */
    var vpaidAdPresenter: VpaidAdPresenter? = null
    /** The current VAST video ad presenter, if any. */
    var videoAdPresenter: VideoAdPresenter? = null

    /**
     * Lets the user close the ad view, on the main thread.
     */
    override fun onReward() {
        // Each view change is posted to the main looper, so these callbacks may be called from any
        // thread.
        Handler(Looper.getMainLooper()).post { enableCloseOnMain() }
    }

    /**
     * Closes the ad view on the main thread.
     */
    override fun onClose() {
        Handler(Looper.getMainLooper()).post { closeAdOnMain() }
    }

    /**
     * Called to update progress. Updates the view's countdown on the main thread if an ad is active.
     *
     * @param progress The progress value.
     */
    override fun onProgress(progress: Int) {
        // The VPAID view takes precedence when both a VAST and a VPAID view are set.
        val ad: BaseAdPresenter? = vpaidAdPresenter ?: videoAdPresenter
        if (ad != null) {
            // Interstitials use a fixed 5000 duration; for example, progress 2500 is then half.
            // Others use the ad's own duration.
            val duration =
                if (ad.adData.type == AdSlot.AdType.INTERSTITIAL) 5000 else ad.duration
            Handler(Looper.getMainLooper()).post { updateCountdownOnMain(progress, duration) }
        }
    }

    /**
     * Called when a display error occurs. Reports the error and closes the ad view on the main thread.
     *
     * @param message The error message to report.
     */
    fun onErrorReport(message: String?) {
        // Either view may be null; every one present gets the failure report.
        vpaidAdPresenter?.reportShowFailure(message)
        videoAdPresenter?.reportShowFailure(message)
        // The error path closes the view, as onClose does.
        Handler(Looper.getMainLooper()).post { onErrorOnMain() }
    }

    /**
     * Closes the ad view on the main thread.
     */
    private fun closeAdOnMain() {
        view.closeAd()
    }

    /**
     * Updates the ad view's countdown on the main thread.
     *
     * @param progress The progress value.
     * @param duration The ad duration.
     */
    private fun updateCountdownOnMain(progress: Int, duration: Int) {
        view.updateCountdown(progress, duration)
    }

    /**
     * Lets the user close the ad view, on the main thread.
     */
    private fun enableCloseOnMain() {
        view.enableClose()
    }

    /**
     * Closes the ad view on error on the main thread.
     */
    private fun onErrorOnMain() {
        view.closeAd()
    }
}
