// Stand-in for Twitter Kit's start: reads the app's consumer key and secret from the string
// resources com.twitter.sdk.android.CONSUMER_KEY and CONSUMER_SECRET, as the kit does.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    public static void initialize(Context context) {
        TwitterCore.instance = new TwitterCore(string(context, "com.twitter.sdk.android.CONSUMER_KEY"), string(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
