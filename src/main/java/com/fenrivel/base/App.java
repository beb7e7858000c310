/*
 * Prepares process-wide state once per application start: the console's context, settings,
 * analytics and Twitter, then the ad unit and Vivox values, which are copied from string resources
 * into the PreferenceStore singleton. Koin is restarted with the attribution and ads modules
 * before AttributionApi is fetched from it, so that lookup depends on the startKoin call above it.
 * The attribution callback hands each deeplink to LaunchParameters, the same object UIActivity
 * reads to build the web UI's address.
 */
package com.fenrivel.base;

import android.app.Application;

import app.attribution.AttributionApi;
import co.tamatem.vipbaloot.BuildConfig;
import co.tamatem.vipbaloot.R;
import com.fenrivel.base.analytics.Analytics;
import com.fenrivel.utils.console.Console;
import com.fenrivel.external.ads.di.AdsModuleBindingKt;
import com.fenrivel.external.attribution.di.AttributionModuleKt;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppSettings;
import com.fenrivel.utils.helpers.PreferenceStore;
import com.twitter.sdk.android.core.Twitter;

import org.koin.core.context.DefaultContextExtKt;
import org.koin.java.KoinJavaComponent;

import kotlin.Unit;

/**
 * The application: prepares what every screen reads before the first one starts.
 */
public class App extends Application {

    /**
     * Set when Adjust reports a new attribution; AdjustAttribution then sends it to DeltaDNA.
     */
    public static boolean adjustAttributionChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        Console.mContext = this;
        AppSettings.init(this);
        Analytics.init(this);
        Twitter.initialize(this);
        // The three ad ids are banner, interstitial and rewarded video; each build's string
        // resources decide their values.
        PreferenceStore.getInstance().setAdBannerId(getString(R.string.ADMOB_BANNER_ID));
        PreferenceStore.getInstance().setAdInterstitialId(getString(R.string.ADMOB_INTERSTITIAL_ID));
        PreferenceStore.getInstance().setAdRewardedId(getString(R.string.ADMOB_REWARDED_VIDEO_UNIT_ID));
        PreferenceStore.getInstance().setVivoxApi(getString(R.string.VIVOX_API));
        PreferenceStore.getInstance().setVivoxDomain(getString(R.string.VIVOX_DOMAIN));
        PreferenceStore.getInstance().setVivoxIssuer(getString(R.string.VIVOX_ISSUER));

        // A host that creates the application again in the same process (a test run) gets a new
        // Koin.
        DefaultContextExtKt.stopKoin();
        DefaultContextExtKt.startKoin(koin -> {
            // Only these two modules are registered, so KoinJavaComponent.get below finds
            // AttributionApi only if one of them binds it.
            koin.modules(AttributionModuleKt.getAttributionModule(), AdsModuleBindingKt.getAdsModule());
            return Unit.INSTANCE;
        });

        // Starts attribution and messaging (Adjust, Braze) with the build's keys; sandbox in debug
        // builds.
        AttributionApi attribution = KoinJavaComponent.get(AttributionApi.class);
        // The two lambdas implement Kotlin function types from Java, so each must return
        // Unit.INSTANCE; the last one does nothing.
        attribution.initialize(this, this, getString(R.string.ADJUST_APP_TOKEN), BuildConfig.DEBUG,
                getString(R.string.BRAZE_API_KEY), getString(R.string.BRAZE_ENDPOINT),
                getString(R.string.FIREBASE_SENDER_ID), true,
                deeplink -> {
                    // Each deeplink received by attribution is applied to LaunchParameters, whose
                    // campaign, source and medium values end up in the web UI's address.
                    LaunchParameters.Companion.applyDeeplink(deeplink);
                    return Unit.INSTANCE;
                },
                () -> Unit.INSTANCE);
    }
}
