// Stand-in for AppLovin MAX (the ad network SDK): the paid-impression report.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
