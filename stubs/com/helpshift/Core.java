// Stand-in for the Helpshift support SDK (a remote support service; see support/Support): the
// members the app calls. It keeps the logged-in user, the SDK language and the device's push token
// in this process, where a run or a test may read them; logout forgets the user.
package com.helpshift;

import android.content.Context;
import android.util.Log;

public class Core {
    public static volatile HelpshiftUser user;
    public static volatile String language;
    public static volatile String deviceToken;

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
        Log.i("Helpshift", "login " + helpshiftUser.identifier + " " + helpshiftUser.name);
    }

    public static void logout() {
        user = null;
        Log.i("Helpshift", "logout");
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
        Log.i("Helpshift", "device token " + token);
    }
}
