/*
 * Callback receiving the single success flag that FirebaseRemoteConfiguration.fetchAndActivate
 * reports when it finishes.
 */
package com.fenrivel.utils.remote;

public interface IFirebaseRemoteConfig {
    void onResult(boolean isSuccess);
}
