// Stand-in for AppLovin MAX (the ad network SDK): a banner view. Each loadAd reports one load (no refresh loads); it never reports hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.GRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This does nothing here, while MAX reloads the banner on a timer while auto-refresh is on.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    /**
     * The revenue listener never hears of a banner impression here.
     */
    public void loadAd() {
        FakeAds.load(adUnitId, MaxAdFormat.BANNER, listener, loaded -> { });
    }

    public void destroy() {
        listener = null;
    }
}
