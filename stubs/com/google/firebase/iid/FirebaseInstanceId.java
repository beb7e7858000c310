// Stand-in for Firebase Instance ID (Google's device registration service can't be had here): the
// device's push token, made at random once in this process and answered at once, also through the
// task that getInstanceId gives (its listeners run on the main thread).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(() -> token);
    }
}
