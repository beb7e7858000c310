/*
 * Callbacks an interstitial load reports: loaded, closed, or failed.
 */
package com.fenrivel.utils.ads.admob;

public interface IAdMobInterstitial {
	void onAdLoaded();

	void onAdClosed();

	void onAdFailedToLoad();
}
