// Stand-in for the Adjust SDK (attribution, a remote service): the members the app calls. The
// attribution that Adjust's server would answer is the network named by the system property
// adjust.network (none unless a run or test sets it); it reaches the config's listener after
// initSdk, on the main thread. Deep links, events, the push token and the partner parameters are
// kept in this process, where a test may read them. No deferred deep link is offered here.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<String> processedDeeplinks = Collections.synchronizedList(new ArrayList<>());
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> globalPartnerParameters = new HashMap<>();
    public static volatile String pushToken;
    private static volatile AdjustConfig config;
    private static volatile AdjustAttribution attribution;
    public static volatile boolean resumed;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attribution = null;
        String network = System.getProperty("adjust.network");
        if (network != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                attribution = new AdjustAttribution(network);
                if (adjustConfig.attributionChangedListener != null) {
                    adjustConfig.attributionChangedListener.onAttributionChanged(attribution);
                }
            });
        }
    }

    public static void addGlobalPartnerParameter(String key, String value) {
        globalPartnerParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i("Adjust", "event " + event.eventToken);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        processedDeeplinks.add(deeplink.uri.toString());
        Log.i("Adjust", "deep link " + deeplink.uri);
    }

    /** The older form of processDeeplink, for the screens that still call it (a null link is ignored). */
    public static void appWillOpenUrl(android.net.Uri url) {
        if (url != null) {
            processedDeeplinks.add(url.toString());
        }
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    /**
     * Only sets the flag, whereas Adjust's onResume also resumes the SDK's session tracking.
     */
    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The older form of the SDK's state: enabled once started. */
    public static boolean isEnabled() {
        return config != null;
    }

    /** The older, synchronous form: the attribution known so far, or null. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution current = attribution;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionRead(current));
        }
    }
}
