/*
 * Lets a presenter update the countdown, close the ad and enable closing, on top of IconContainer.
 */
package vast

internal interface VideoAdView : IconContainer {
    fun updateCountdown(currentPosition: Int, duration: Int)
    fun closeAd()
    fun enableClose()
}
