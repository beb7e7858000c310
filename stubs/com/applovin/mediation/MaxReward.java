// Stand-in for AppLovin MAX (the ad network SDK): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
