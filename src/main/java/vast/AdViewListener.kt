package vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.eltetor.mobileadssdk.internal.BaseAdPresenter as AdController
import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.VideoAdPresenter
import com.eltetor.mobileadssdk.internal.VpaidAdPresenter

/**
 * Listens to ad view events and controls the [VideoAdView]'s visibility and progress.
 * Implements listener interfaces for progress, reward, and close events, and manages UI updates on the main thread.
 *
 * @property adSession The current VAST ad view, if any.
 * @property adController The current VPAID ad view, if any.
 * @property view The [VideoAdView] instance to control.
 * @property context The context.
 */
internal class AdViewListener(
    val view: VideoAdView,
    val context: Context
) : AdPresenter.ProgressListener,
    AdController.OnRewardListener,
    AdController.OnCloseListener {
    /** The current VAST ad view, if any. */
    var adSession: VpaidAdPresenter? = null
    /** The current VPAID ad view, if any. */
    var adController: VideoAdPresenter? = null

    /**
     * Closes the ad view on the main thread.
     */
    override fun onReward() {
        // Each view change is posted to the main looper, so these callbacks may be called from any
        // thread.
        Handler(Looper.getMainLooper()).post { onCompleteOnMain() }
    }

    /**
     * Shows the ad view on the main thread.
     */
    override fun onClose() {
        Handler(Looper.getMainLooper()).post { onLoadedOnMain() }
    }

    /**
     * Called to update progress. Updates the view's size on the main thread if an ad is active.
     *
     * @param progress The progress value.
     */
    override fun onProgress(progress: Int) {
        // A VAST session takes precedence when both a VAST and a VPAID view are set.
        val ad: AdController? = adSession ?: adController
        if (ad != null) {
            // Interstitials use a fixed 5000 duration; for example, progress 2500 is then half.
            // Others use the ad's own duration.
            val duration =
                if (ad.adData.type == AdSlot.AdType.INTERSTITIAL) 5000 else ad.duration
            Handler(Looper.getMainLooper()).post { onSizeChangedOnMain(progress, duration) }
        }
    }

    /**
     * Called when a display error occurs. Reports the error and shows the ad view on the main thread.
     *
     * @param message The error message to report.
     */
    fun onErrorReport(message: String?) {
        // Either view may be null; every one present gets the failure report.
        adSession?.reportShowFailure(message)
        adController?.reportShowFailure(message)
        // The error path shows the view, as onClose does.
        Handler(Looper.getMainLooper()).post { onErrorOnMain() }
    }

    /**
     * Shows the ad view on the main thread.
     */
    private fun onLoadedOnMain() {
        view.show()
    }

    /**
     * Updates the ad view's dimensions on the main thread.
     *
     * @param progress The progress value.
     * @param duration The ad duration.
     */
    private fun onSizeChangedOnMain(progress: Int, duration: Int) {
        view.setDimensions(progress, duration)
    }

    /**
     * Closes the ad view on the main thread.
     */
    private fun onCompleteOnMain() {
        view.close()
    }

    /**
     * Shows the ad view on error on the main thread.
     */
    private fun onErrorOnMain() {
        view.show()
    }
}
