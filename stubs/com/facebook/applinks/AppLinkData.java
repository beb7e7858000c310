// Stand-in for the Facebook SDK's deferred app links (a remote service): the deferred link is the
// one a run or test sets in deferredTargetUri (none by default); the handler is called on a
// worker thread, as the SDK does.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public static volatile Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Uri uri = deferredTargetUri;
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri))).start();
    }
}
