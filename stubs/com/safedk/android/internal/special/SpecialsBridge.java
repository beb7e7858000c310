// Stand-in for SafeDK's instrumentation bridge: the rewritten call destroys the banner view as it stood.
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
