// Stand-in for AppLovin MAX (the ad network SDK): the SDK instance. Initializing reports done at once (no network); the
// mediation debugger is only logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();

    private String userIdentifier;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public String getUserIdentifier() { return userIdentifier; }
    public void setUserIdentifier(String userIdentifier) { this.userIdentifier = userIdentifier; }
    public String getMediationProvider() { return mediationProvider; }
    public void setMediationProvider(String mediationProvider) { this.mediationProvider = mediationProvider; }

    public void initializeSdk(SdkInitializationListener listener) {
        // This calls back at once on the calling thread, while MAX reports only after its own
        // set-up.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger");
    }
}
