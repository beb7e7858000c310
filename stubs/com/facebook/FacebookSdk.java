// Stand-in for the Facebook SDK's entry point. The SDK starts itself with the application (its
// start-up provider), so it counts as initialised.
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
