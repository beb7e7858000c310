/*
 * Shows an AdMob smart banner at the bottom centre of the FrameLayout that holds a container view,
 * and resizes that container through the webview helper as the banner appears or goes away. The
 * constructor reads the banner unit id only when AdMob reports ready, and load and unload do
 * nothing but log while isInitialized is false. load switches to the test id when ADMOB_TEST is
 * set, removes any earlier banner with unload, then builds a new AdView, attaches it and requests
 * an ad. On success the resize waits for the container's next pre-draw pass, and on failure the
 * container is resized with height 0.
 */
package com.fenrivel.utils.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fenrivel.base.R;
import com.fenrivel.base.webview.WebviewManagement;
import com.fenrivel.utils.console.Console;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBanner {

    private final String TAG = "AdMobBanner";
    public String unitId;
    AdView           mAdView;
    Context          mContext;
    View             mContainerView;
    private Activity mActivity;
    /**
     * Set to true only in the constructor's ready branch; mContext and mActivity are null while
     * this is false.
     */
    private Boolean isInitialized = false;
	WebviewManagement webview;

    /**
     * pContext must be an Activity, because of the cast below. If AdMob is not ready, only the
     * container view and the webview helper are set, and isInitialized stays false.
     */
    public AdMobBanner(Context pContext, View containerView) {
        mContainerView = containerView;
        webview = new WebviewManagement(pContext);
        if (AdMob.isInitialized()) {
            mContext = pContext;
            mActivity = (Activity) mContext;

            unitId = mContext.getResources().getString(R.string.ADMOB_BANNER_ID);
            isInitialized = true;
        } else {
            Console.log(TAG, "Can't create banner. AdMob is not initialized");
            return;
        }
    }

    public void load() {

        // isInitialized is checked first because mContext is null otherwise. Once swapped, unitId
        // keeps the test id for later loads.
        if (isInitialized && mContext.getResources().getBoolean(R.bool.ADMOB_TEST)) {
            unitId = mContext.getResources().getString(R.string.ADMOB_BANNER_TEST_ID);
        }

        try {
            if (isInitialized) {

                FrameLayout.LayoutParams adParams =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM | Gravity.CENTER);

                // The cast needs the container's parent to be a FrameLayout; anything else throws
                // and lands in the catch below. The parent is read before unload, which also
                // resizes the container.
                FrameLayout parent = (FrameLayout) mContainerView.getParent();
                // Removes the banner found by R.id.adView, so a repeated load replaces the banner
                // instead of stacking a second one.
                unload();

                mAdView = new AdView(mContext);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(unitId);
                // This id is how unload finds the banner again through the activity.
                mAdView.setId(R.id.adView);
                mAdView.setLayoutParams(adParams);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        // Codes not listed here log nothing, but the resize below still runs.
                        switch (adError.getCode()) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                Console.log(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                Console.log(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                Console.log(TAG, "The ad request was unsuccessful due to network connectivity.");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                Console.log(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                                break;
                        }

						// Called with height 0 for every failure, whether or not its code was
						// recognised.
						webview.resize(mContainerView,0,false,true);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // Deferred until the container's next pre-draw, so the resize runs once
                        // per successful load, just before that frame draws.
                        runJustBeforeBeingDrawn(mContainerView, () -> {
                            // heightPixels is the smart banner height converted for this context's
                            // screen and is the value passed to resize; height is only logged.
                            int heightPixels = AdSize.SMART_BANNER.getHeightInPixels(mContext);
                            int height = AdSize.SMART_BANNER.getHeight();

                            Console.log(TAG, "Loaded. Size = " + mAdView.getHeight());
                            Console.log(TAG, "Loaded. heightPixels Size = " + heightPixels);
                            Console.log(TAG, "Loaded. height Size = " + height);

							webview.resize(mContainerView,heightPixels,true,false);
                        });

                    }
                });

                // The banner is attached before the request, so it is already in the layout when
                // onAdLoaded fires.
                parent.addView(mAdView);

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);

            } else {
                Console.log(TAG, "Can't load. Banner not initialized or disabled.");

				webview.resize(mContainerView,0,false,true);

            }
        } catch (Exception pEx) {
            // Any exception, such as a failed cast or a null parent, is logged and swallowed, so
            // load returns normally.
            Console.log(TAG, pEx.getLocalizedMessage());
        }
    }

    public void unload() {
        if (isInitialized) {
            // Looks the banner up in the activity's whole view hierarchy by id rather than
            // trusting the field, so it finds whichever view carries R.id.adView there.
            mAdView = mActivity.findViewById(R.id.adView);
            FrameLayout parent = (FrameLayout) mContainerView.getParent();

            if (mAdView != null) {

                parent.removeView(mAdView);
                mAdView.destroy();
                // The container is resized with height 0 only when a banner was actually removed.
                webview.resize(mContainerView,0,false,true);
            } else {
                Console.log(TAG, "There is no AdMob banner to unload");
            }
        } else {
            Console.log(TAG, "Can't unload. Banner not initialized");
        }
    }

    /**
     * Registers a one-shot pre-draw listener: the runnable runs on the next pre-draw pass, then
     * the listener removes itself.
     */
    final void runJustBeforeBeingDrawn(final View view,
                                       final Runnable runnable) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                runnable.run();
                // The observer is fetched again because the one captured at registration may no
                // longer be alive by the time the pass runs.
                final ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                // Returning true lets the current frame draw.
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    // Smart banner height in dp, chosen from the screen height in dp
    private int getSmartBannerHeightDp() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // For example, 1920 px at density 3.0 gives 640 dp, which is not above 720 but is above
        // 400, so the result is 50.
        float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
        if (screenHeightDp > 720.0F) {
            return 90;
        }
        if (screenHeightDp > 400.0F) {
            return 50;
        }
        return 32;
    }
}
