/*
 * Connects the app's attribution interface to Adjust and Braze. initialize runs first. Unless
 * tracking is disabled, it adds Braze's device id to Adjust, starts Adjust, forwards activity
 * resume and pause to Adjust, and configures Braze with Firebase push registration. After that,
 * event methods send tokens to Adjust, while user, push-open and push-token calls go to Braze, and
 * the push token also goes to Adjust.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.attribution.AttributionApi
import app.attribution.AttributionEvent
import app.attribution.CountEvent
import app.attribution.CustomEvent
import app.attribution.DeeplinkData
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.braze.Braze
import com.braze.configuration.BrazeConfig
import com.fenrivel.base.App

class AnalyticsIntegration : AttributionApi {
    override fun trackRevenueEvent(context: Context, data: AttributionEvent) {
        val event = AdjustEvent(data.eventToken)
        // Adjust uses the order id to recognise a repeated revenue event for the same order.
        event.setRevenue(data.revenue, data.currency)
        event.setOrderId(data.orderId)
        Adjust.trackEvent(event)
    }

    override fun initialize(
        application: Application,
        context: Context,
        appToken: String,
        isSandbox: Boolean,
        brazeApiKey: String,
        brazeCustomEndpoint: String,
        firebaseSenderId: String,
        isTrackingEnabled: Boolean,
        onDeeplinkReceived: (DeeplinkData) -> Unit,
        onInitialized: () -> Unit
    ) {
        // A user who opted out of tracking starts neither Adjust nor Braze.
        if (!isTrackingEnabled) {
            // Callers waiting on onInitialized still proceed when tracking is off.
            onInitialized()
            return
        }
        // Every Adjust request then carries Braze's device id, so records from both SDKs can be
        // matched per device.
        Adjust.addGlobalPartnerParameter(
            "braze_device_id", Braze.getInstance(context).deviceId
        )

        // For example, isSandbox = true gives "sandbox".
        val environment = if (isSandbox) "sandbox" else "production"
        val config = AdjustConfig(context, appToken, environment)
            .also {
                it.setOnAttributionChangedListener {
                    // Nothing in this class ever resets this flag.
                    App.adjustAttributionChanged = true
                }
                // shouldFollowDeferredDeeplink returns true for every uri, so Adjust opens each
                // deferred deeplink it receives.
                it.setOnDeferredDeeplinkResponseListener(::shouldFollowDeferredDeeplink)
            }

        Adjust.initSdk(config)

        // This is registered after initSdk, so an activity that is already resumed gets no
        // onResume until its next resume.
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                this@AnalyticsIntegration.resumeTracking(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                this@AnalyticsIntegration.pauseTracking(activity)
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })

        // Firebase registration is enabled with the given sender id, so Braze can obtain a push
        // token itself.
        Braze.configure(
            context,
            BrazeConfig.Builder()
                .apply {
                    setApiKey(brazeApiKey)
                    setCustomEndpoint(brazeCustomEndpoint)
                    setIsFirebaseCloudMessagingRegistrationEnabled(true)
                    setFirebaseCloudMessagingSenderIdKey(firebaseSenderId)
                }
                .build()
        )
        // This runs only after both SDKs are set up.
        onInitialized()
    }

    override fun trackEvent(context: Context, data: CustomEvent) {
        // Only the token reaches Adjust; no other field of data is sent.
        Adjust.trackEvent(AdjustEvent(data.eventToken))
    }

    /**
     * The same token is registered with both SDKs, Braze first.
     */
    override fun setPushToken(context: Context, deviceToken: String) {
        Braze.getInstance(context).setRegisteredPushToken(deviceToken)
        Adjust.setPushToken(deviceToken, context)
    }

    override fun trackCountEvent(context: Context, data: CountEvent) {
        Adjust.trackEvent(AdjustEvent(data.eventToken))
    }

    override fun logPushOpened(context: Context, campaignId: String) {

        Braze.getInstance(context).logPushNotificationOpened(campaignId)

    }

    fun pauseTracking(activity: Activity) {
        Adjust.onPause()
    }

    fun resumeTracking(activity: Activity) {
        Adjust.onResume()
    }

    override fun logImpression(context: Context, impressionData: Bundle) {
    }

    override fun processDeeplink(context: Context, uriData: Uri) {
        Adjust.processDeeplink(
            AdjustDeeplink(uriData), context
        )
    }

    override fun changeUser(context: Context, analyticsId: String) {
        Braze.getInstance(context).changeUser(analyticsId)
    }

    /**
     * The value returned is whatever result holds when getAttribution returns; a null network
     * leaves it as the empty string.
     */
    override fun getAcquisitionChannel(): String {
        var result = ""
        Adjust.getAttribution { attribution ->
            result = attribution.network ?: result
        }
        return result
    }

    private fun shouldFollowDeferredDeeplink(uri: Uri): Boolean {
        return true
    }

}
