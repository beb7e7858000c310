// Stand-in for the Datadog SDK (a remote logging service): initialize keeps the settings and
// marks the SDK initialized; nothing is sent anywhere.
package com.datadog.android;

import android.content.Context;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

public class Datadog {
    private static Credentials credentials;

    public static void initialize(Context context, Credentials credentials, Configuration configuration, TrackingConsent consent) {
        // A later call replaces the credentials here, while Datadog ignores a second initialize.
        Datadog.credentials = credentials;
    }

    public static boolean isInitialized() {
        return credentials != null;
    }
}
