// Stand-in for Twitter Kit's sign-in screen: it answers at once with the outcome a run or a test
// sets. With the system property twitter.user ("ID:NAME", a numeric user id and the screen name)
// that user authorizes the app's consumer key and gets a token and its secret; without it (the
// default) the user cancels.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class OAuthActivity extends Activity {
    static final String CONSUMER_KEY = "consumerKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("twitter.user");
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else {
            String[] idAndName = user.split(":", 2);
            setResult(RESULT_OK, new Intent().putExtra("user_id", Long.parseLong(idAndName[0]))
                    .putExtra("screen_name", idAndName.length > 1 ? idAndName[1] : "")
                    .putExtra("token", idAndName[0] + "-" + Integer.toHexString(getIntent().getStringExtra(CONSUMER_KEY).hashCode()) + "-" + UUID.randomUUID())
                    .putExtra("secret", UUID.randomUUID().toString()));
        }
        finish();
    }
}
