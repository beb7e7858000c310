/*
 * Adds one reward callback, keyed by ad unit id, to the full-screen ad callbacks.
 */
package listener.rewarded

import listener.AdListener

/** The listener of a rewarded ad: also told when the user has earned the reward. */
interface RewardAdListener : AdListener {
    fun onUserRewarded(adUnitId: String)
}
