/*
 * Load and show failures pass a message that may be null. Every other callback carries only the ad
 * unit id, so one listener can serve several units.
 */
package listener

/** The host's listener of a full-screen ad: every call carries the ad unit id. */
interface AdListener {
    fun onAdLoaded(adUnitId: String)
    fun onAdLoadFailed(adUnitId: String, message: String?)
    fun onAdShowFailed(adUnitId: String, message: String?)
    fun onAdOpened(adUnitId: String)
    fun onAdImpression(adUnitId: String)
    fun onAdVideoStarted(adUnitId: String)
    fun onAdClicked(adUnitId: String)
    fun onAdVideoCompleted(adUnitId: String)
    fun onAdClosed(adUnitId: String)
}
