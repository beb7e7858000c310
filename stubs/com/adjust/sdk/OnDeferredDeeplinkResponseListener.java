// Stand-in for an Adjust SDK listener (see Adjust in this folder).
package com.adjust.sdk;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
