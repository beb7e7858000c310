// Stand-in for Firebase's app registry (Firebase services can't be had here): the default app is
// always there, as on a device where the app's Firebase configuration is bundled.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT);
    }
}
