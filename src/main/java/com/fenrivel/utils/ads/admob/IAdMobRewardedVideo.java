/*
 * Told when a rewarded video closes, with whether the user earned a reward.
 */
package com.fenrivel.utils.ads.admob;

public interface IAdMobRewardedVideo {
	void onRewardedVideoAdClosed(boolean pReward);
}
