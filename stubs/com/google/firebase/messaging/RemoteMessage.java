// Stand-in for Firebase Cloud Messaging's received message: the push's raw keys and values (such
// as gcm.notification.title and gcm.notification.body), given back as an Intent's extras.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
