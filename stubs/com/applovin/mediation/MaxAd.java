// Stand-in for AppLovin MAX (the ad network SDK): a loaded ad, as the listeners and the revenue listener receive it.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    MaxAdFormat getFormat();

    String getPlacement();

    double getRevenue();
}
