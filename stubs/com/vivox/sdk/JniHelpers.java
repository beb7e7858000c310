// Stand-in for the Vivox SDK's JniHelpers (loads the SDK's native libraries): the member the app
// calls. Nothing is loaded; VivoxNativeCaller (the stand-in for the native side) needs nothing.
package com.vivox.sdk;

import android.content.Context;

public class JniHelpers {
    public static boolean init(Context context, String certFile, String[] libs) {
        return true;
    }
}
