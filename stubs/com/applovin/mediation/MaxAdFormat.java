// Stand-in for AppLovin MAX (the ad network SDK): the ad formats (only the banner's is used).
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** A phone's adaptive banner: the screen width by 50 dp. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // The height is fixed here, whereas AppLovin derives an adaptive banner's height from its
        // width and may give more than 50 dp.
        return new AppLovinSdkUtils.Size(activity.getResources().getConfiguration().screenWidthDp, 50);
    }
}
