// Stand-in for AppLovin MAX (the ad network SDK): a rewarded video, one per ad unit id. Ready after a load; showAd reports
// displayed and started, then after a short delay completed, rewarded (5) and hidden, and the ad is used up.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        FakeAds.load(adUnitId, MaxAdFormat.REWARDED, listener, loaded -> ready = loaded);
    }

    public void showAd(String placement) {
        MaxAd ad = FakeAds.ad(MaxAdFormat.REWARDED, placement);
        if (!ready) {
            listener.onAdDisplayFailed(ad, FakeAds.error(-23));
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        listener.onRewardedVideoStarted(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        // Completion, the reward and hidden arrive on their own after the delay, whereas MAX waits
        // for the video to end and the user to close it. The amount of 5 is fixed here, while MAX
        // takes it from the ad unit's reward settings.
        FakeAds.later(() -> {
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, () -> 5);
            listener.onAdHidden(ad);
        });
    }
}
