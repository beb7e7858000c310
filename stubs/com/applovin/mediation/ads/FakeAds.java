// Stand-in for AppLovin MAX (the ad network SDK): what the ad objects here share, with no network. A load answers after a
// short delay on the main looper; -Dapplovin.fail=true makes every load fail with no fill (204).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

class FakeAds {
    static final long DELAY_MS = 300;
    static void later(Runnable step) {
        new Handler(Looper.getMainLooper()).postDelayed(step, DELAY_MS);
    }

    static MaxAd ad(MaxAdFormat format, String placement) {
        return new MaxAd() {
            public String getNetworkName() { return "stand-in"; }
            public MaxAdFormat getFormat() { return format; }
            public String getPlacement() { return placement; }
            public double getRevenue() { return 0.001; }
        };
    }

    /** Loads after the delay: true and onAdLoaded, or onAdLoadFailed and false. */
    static void load(String adUnitId, MaxAdFormat format, MaxAdListener listener, java.util.function.Consumer<Boolean> loaded) {
        later(() -> {
            if (Boolean.getBoolean("applovin.fail")) {
                loaded.accept(false);
                if (listener != null) listener.onAdLoadFailed(adUnitId, () -> 204);
            } else {
                loaded.accept(true);
                if (listener != null) listener.onAdLoaded(ad(format, null));
            }
        });
    }

    static MaxError error(int code) {
        return () -> code;
    }
}
