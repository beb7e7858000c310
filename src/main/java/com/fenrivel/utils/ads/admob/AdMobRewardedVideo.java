/*
 * Drives a rewarded video ad from MobileAds. load picks the unit id, using the test id when
 * ADMOB_TEST is set; show and the readiness checks run on the UI thread. The listener callbacks
 * track whether the user earned a reward and whether the last load failed. When a video closes,
 * the callback from the latest show gets the reward flag, the flag is cleared and the next video
 * is loaded. isReady starts one reload after a failed load.
 */
package com.fenrivel.utils.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideo implements RewardedVideoAdListener {

    /**
     * Set by onRewarded, then reported and cleared when the video closes.
     */
    private       Boolean     reward = false;
    private       RewardedVideoAd mRewardedVideoAd;
    private       Activity mActivity;
    private       Boolean         isInitialized;
    private       IAdMobRewardedVideo iAdMobRewardedVideo = null;
    /**
     * Set when a load fails; isReady clears it and loads again.
     */
    private       Boolean             failedToLoad        = false;

    public AdMobRewardedVideo(Context pContext, Activity pActivity) {
        mActivity = pActivity;
        if (AdMob.isInitialized()) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(pContext);
            // This object receives every event of the ad.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            isInitialized = true;
        } else {
            isInitialized = false;
        }
    }

    /**
     * Load a Rewarded Video, using the test unit id when ADMOB_TEST is set
     */

    public void load() {
        if (isInitialized) {

            // The id is read on each load, so a change to ADMOB_TEST applies to the next load.
            String adUnitId = mActivity.getResources().getString(R.string.ADMOB_REWARDED_VIDEO_UNIT_ID);
            if (mActivity.getResources().getBoolean(R.bool.ADMOB_TEST)) {
                adUnitId = mActivity.getResources().getString(R.string.ADMOB_REWARDED_VIDEO_UNIT_TEST_ID);
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedVideoAd.loadAd(adUnitId, adRequest);
        }
    }

    /**
     * Show the Rewarded Video if it is loaded
     */

    public void show(IAdMobRewardedVideo pIAdMobRewardedVideo) {
        iAdMobRewardedVideo = pIAdMobRewardedVideo;
        // The check and show run on the UI thread; if no video is loaded nothing is shown and no
        // callback fires.
        mActivity.runOnUiThread(() -> {
            if (isInitialized && mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        });
    }

    /**
     * Check if Rewarded Video is ready to show
     *
     * @param pIAdMobRewardedVideoLoaded - Callback to know the status asynchronously
     */
    public void isReady(IAdMobRewardedVideoLoaded pIAdMobRewardedVideoLoaded) {


        isLoaded((isLoaded) -> {
            // For example, after a failed load, the first isReady that finds nothing loaded clears
            // the flag, starts a new load and still reports false; later calls start no new load
            // unless another failure sets the flag.
            if (!isLoaded && failedToLoad) {
                failedToLoad = false;
                load();
            }

            pIAdMobRewardedVideoLoaded.isLoaded(isLoaded);
        });

    }

    /**
     * Check if Rewarded Video is ready to show
     *
     * @param pIAdMobRewardedVideoLoaded - Callback with the state of Rewarded Video load
     */
    private void isLoaded(IAdMobRewardedVideoLoaded pIAdMobRewardedVideoLoaded) {
        mActivity.runOnUiThread(() -> {
            // isInitialized short-circuits, so the ad, which is null when AdMob was not ready, is
            // not touched.
            boolean isLoaded = isInitialized && mRewardedVideoAd.isLoaded();

            pIAdMobRewardedVideoLoaded.isLoaded(isLoaded);
        });
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }


    @Override
    public void onRewardedVideoAdClosed() {
        // Reports to the callback stored by the latest show call.
        iAdMobRewardedVideo.onRewardedVideoAdClosed(reward);
        reward = false;
        // Preloads the next video as soon as this one closes.
        load();
    }

    @Override
    public void onRewarded(RewardItem pRewardItem) {
        reward = true;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int pErrorCode) {
        failedToLoad = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

}
