// Stand-in for the Facebook SDK's login and game request screen (the Facebook app or its web
// dialog): it answers at once with the outcome a run or a test sets. With the system property
// facebook.user (a user id) that user signs in, granting the asked permissions, and sends the game
// request to its preset recipients; without it (the default) the user cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {
    /** "login" or "apprequests". */
    public static final String REQUEST = "request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("facebook.user");
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else if ("login".equals(getIntent().getStringExtra(REQUEST))) {
            setResult(RESULT_OK, new Intent().putExtra("user_id", user)
                    .putExtra("token", UUID.randomUUID().toString().replace("-", ""))
                    .putExtra("permissions", getIntent().getStringArrayListExtra("permissions")));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("request_id", String.valueOf(System.currentTimeMillis()))
                    .putExtra("to", getIntent().getStringArrayListExtra("to")));
        }
        finish();
    }
}
