// Stand-in for AppLovin MAX (the ad network SDK): the reward of a rewarded ad (its amount).
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
