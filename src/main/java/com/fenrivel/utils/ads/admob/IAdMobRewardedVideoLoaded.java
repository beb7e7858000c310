/*
 * Receives, on the UI thread, whether the rewarded video is ready to show.
 */
package com.fenrivel.utils.ads.admob;

public interface IAdMobRewardedVideoLoaded {
	void isLoaded(boolean pIsLoaded);
}
