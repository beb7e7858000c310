// Stand-in for Google sign-in's account chooser screen: it answers at once with the outcome a run or
// a test sets. With the system property google.user (a Google user id) that user signs in and gets
// an id token for the asked web client id; without it (the default) the user cancels (status 12501).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("google.user");
        if (user == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", 12501));
        } else {
            // The id token is a plain joined string, not a signed JWT as Google's are.
            setResult(RESULT_OK, new Intent().putExtra("id", user)
                    .putExtra("idToken", getIntent().getStringExtra(CLIENT_ID) + "." + user + "." + UUID.randomUUID()));
        }
        finish();
    }
}
