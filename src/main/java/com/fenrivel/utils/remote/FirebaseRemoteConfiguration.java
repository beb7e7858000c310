/*
 * Wraps Firebase Remote Config. When a Firebase app is initialized, the constructor takes the
 * shared Remote Config instance, applies default settings and sets the build's version name as the
 * app_version default. fetchAndActivate fetches, then activates, and reports one boolean through
 * IFirebaseRemoteConfig.onResult. It reports false when there is no Firebase app, when the fetch
 * fails or when an exception is thrown; otherwise it reports whether activation succeeded.
 */
package com.fenrivel.utils.remote;

import android.content.Context;

import com.fenrivel.base.BuildConfig;
import com.fenrivel.utils.console.Console;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public class FirebaseRemoteConfiguration {
    private final String TAG = "FirebaseRemoteConfiguration";
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context context;
    /**
     * Passed to fetch as the minimum fetch interval in seconds; zero lets each call fetch from the
     * server instead of reusing cached values.
     */
    private int cacheExpiration = 0;

    public FirebaseRemoteConfiguration(Context context) {
        this.context = context;
        applyConfigurationSettings();
    }

    private void applyConfigurationSettings() {
        // Without an initialized Firebase app getInstance is not called, so mFirebaseRemoteConfig
        // stays null.
        if (!FirebaseApp.getApps(this.context).isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            setDefaults();
        }
    }

    private void setDefaults() {
        HashMap<String, Object> firebaseDefaults = new HashMap<>();
        // Gives app_version a value, the build's version name, before any fetch completes.
        firebaseDefaults.put(FirebaseRemoteKey.appVersion, BuildConfig.VERSION_NAME);
        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaults);
    }

    public void fetchAndActivate(IFirebaseRemoteConfig iFirebaseRemoteConfig) {
        try {
            if (FirebaseApp.getApps(this.context).isEmpty()) {
                Console.log(TAG, "FirebaseApp is empty");
                iFirebaseRemoteConfig.onResult(false);
            } else {
                // Activation runs only after a successful fetch, so onResult is called once per
                // call, from whichever listener fires.
                mFirebaseRemoteConfig.fetch(cacheExpiration)
                        .addOnFailureListener(exception -> {
                            Console.log(TAG, "Firebase configuration fetch - ERROR! " + exception.toString());
                            iFirebaseRemoteConfig.onResult(false);
                        })
                        .addOnSuccessListener(result -> {
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(task -> {
                                Console.log(TAG, "Firebase configuration activate - completed! " + task.isSuccessful());
                                iFirebaseRemoteConfig.onResult(task.isSuccessful());
                            });
                        });
            }
        } catch (Exception ex) {
            Console.log(TAG, "Exception: " + ex.getMessage());
            iFirebaseRemoteConfig.onResult(false);
        }
    }
}
