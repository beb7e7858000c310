// Stand-in for the Adjust SDK's configuration (see Adjust in this folder).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionChangedListener;
    OnDeferredDeeplinkResponseListener deferredDeeplinkResponseListener;

    /**
     * Drops the context and checks nothing, unlike Adjust's config, which keeps the context and
     * validates the app token and environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkResponseListener = listener;
    }
}
