// Stand-in for AppLovin MAX (the ad network SDK): a rewarded ad's events.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
