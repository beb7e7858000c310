/*
 * Shares plain text through an Android send intent, either through the system chooser or aimed at
 * one messaging app by name. If that app is missing, it falls back to the chooser.
 */
package com.fenrivel.utils.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrivel.utils.console.Console;

public class Share {

    private static final String TAG = "Share";

    /**
     * A null app always opens the chooser. A known name pins the intent to one package. An unknown
     * name is logged, and the intent is started without a package, so the system picks the
     * handler.
     */
    public static void content(@NonNull String shareContent, @Nullable String app, @NonNull Activity activity) {
        Intent shareIntent = getNewIntent(shareContent);
        if (app == null) {
            activity.startActivity(Intent.createChooser(shareIntent, null));
        } else {
            switch (app) {
                case "facebook":
                    shareIntent.setPackage("com.facebook.orca");
                    break;
                case "whatsapp":
                    shareIntent.setPackage("com.whatsapp");
                    break;
                default:
                    Console.log(TAG, "Received unknown app scheme");
                    break;
            }

            try {
                activity.startActivity(shareIntent);
            } catch (ActivityNotFoundException exception) {
                Console.log(TAG, "App with the requested scheme have not been installed. -> "+app);
                // A fresh intent is built because the original still carries the package that
                // failed to resolve.
                activity.startActivity(Intent.createChooser(getNewIntent(shareContent), null));

            }
        }
    }

    /**
     * Builds a text/plain ACTION_SEND intent that carries the content as EXTRA_TEXT.
     */
    private static Intent getNewIntent(String shareContent){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        return shareIntent;
    }

}
