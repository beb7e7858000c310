// Stand-in for AppLovin MAX (the ad network SDK): a full-screen interstitial. Ready after a load; showAd reports displayed, then
// hidden (the user's close) after a short delay, and the ad is used up; -Dapplovin.showfail=true makes the show fail.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        FakeAds.load(adUnitId, MaxAdFormat.INTERSTITIAL, listener, loaded -> ready = loaded);
    }

    public void showAd(String placement) {
        MaxAd ad = FakeAds.ad(MaxAdFormat.INTERSTITIAL, placement);
        if (!ready || Boolean.getBoolean("applovin.showfail")) {
            listener.onAdDisplayFailed(ad, FakeAds.error(-23));
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        // Hidden arrives on its own after the delay, whereas MAX waits for the user to close the
        // ad.
        FakeAds.later(() -> listener.onAdHidden(ad));
    }
}
