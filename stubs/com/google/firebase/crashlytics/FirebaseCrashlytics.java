// Stand-in for Firebase Crashlytics (the remote crash report service): a recorded exception is
// logged; the user id of the reports is kept in userId.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public volatile String userId;

    public void setUserId(String id) {
        userId = id;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable);
    }
}
