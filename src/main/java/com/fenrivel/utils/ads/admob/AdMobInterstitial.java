/*
 * Wraps one InterstitialAd whose single listener, attached in the constructor, forwards loaded,
 * closed and failed events to whichever callback the latest load call stored. load sets the unit
 * id on the ad only the first time and then requests an ad; show displays it only once it has
 * loaded. When AdMob is not ready at construction, isInitialized stays false and load reports a
 * failure to its callback at once.
 */
package com.fenrivel.utils.ads.admob;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenrivel.base.R;
import com.fenrivel.utils.console.Console;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class AdMobInterstitial {

    private final String TAG = "AdMobInterstitial";
    private InterstitialAd mInterstitialAd;
    private Context  mContext;
    /**
     * Assigned on both constructor paths, so it is never null by the time load or show reads it.
     */
    private Boolean isInitialized;
    public String unitId;
    private IAdMobInterstitial iAdMobInterstitial = null;

    public AdMobInterstitial(Context pContext) {
        if (AdMob.isInitialized()) mContext = pContext;
        else {
            isInitialized = false;
            Console.log(TAG, "Can't create interstitial. AdMob is not initialized");
            return;
        }

        mInterstitialAd = new InterstitialAd(mContext);
        unitId = mContext.getResources().getString(R.string.ADMOB_INTERSTITIAL_ID);
        isInitialized = true;
        setAdListener();
    }

    public void load(@Nullable IAdMobInterstitial pIAdMobInterstitial) {
        // The test id is swapped in here, but it only takes effect if the ad has no unit id yet.
        if (isInitialized && mContext.getResources().getBoolean(R.bool.ADMOB_TEST)) {
            unitId = mContext.getResources().getString(R.string.ADMOB_INTERSTITIAL_TEST_ID);
        }

        // Each load replaces the callback; null is allowed and every listener event checks for it.
        iAdMobInterstitial = pIAdMobInterstitial;

        if (isInitialized) {

            // The id is set only while the ad has none, so the first load's id stays for the life
            // of this object and later changes to unitId are ignored.
            if (mInterstitialAd.getAdUnitId() == null) {
                mInterstitialAd.setAdUnitId(unitId);
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        } else {
            Console.log(TAG, "Interstitial not initialized or not enabled");
            // Failure is reported synchronously here, before load returns, unlike the listener
            // path, which reports later.
            if (iAdMobInterstitial != null) {
                iAdMobInterstitial.onAdFailedToLoad();
            }
        }

    }

    public void show() {
        // The checks run in order: not initialized, then loaded, then still loading, then not
        // loaded; only the loaded case shows the ad.
        if (!isInitialized) {
            Console.log(TAG, "Can't show. Interstitial not initialized or not enabled");
        } else if (mInterstitialAd.isLoaded()) {
            Console.log(TAG, "Interstitial available. Showing now...");
            mInterstitialAd.show();
        } else if (mInterstitialAd.isLoading()) {
            Console.log(TAG, "Can't show. Interstitial is still loading");
        } else {
            Console.log(TAG, "Can't show. Interstitial not loaded.");
        }
    }

    private void setAdListener() {
        // One listener serves every load; it reads iAdMobInterstitial when each event fires, so
        // events reach the callback stored by the most recent load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Console.log(TAG, "Interstitial loaded");
                if (iAdMobInterstitial != null) {
                    AdMobInterstitial.this.iAdMobInterstitial.onAdLoaded();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Console.log(TAG, "Interstitial closed");
                if (iAdMobInterstitial != null) {
                    AdMobInterstitial.this.iAdMobInterstitial.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                Console.log(TAG, "Interstitial failed to load");
                if (iAdMobInterstitial != null) {
                    AdMobInterstitial.this.iAdMobInterstitial.onAdFailedToLoad();
                }
            }
        });
    }
}
