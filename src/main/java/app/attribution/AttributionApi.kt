/*
 * Declares the attribution service contract. initialize supplies the app token, sandbox flag, push
 * and messaging settings and the tracking choice, and it reports deep links and readiness through
 * callbacks. The other methods report revenue, custom and counted events, push tokens and opens,
 * ad impressions, incoming deep-link Uris and user changes, and getAcquisitionChannel returns the
 * channel as a string.
 */
package app.attribution

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * The attribution service that the app reports to (bound in Koin by AttributionModule).
 */
interface AttributionApi {
    fun initialize(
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
    )
    fun trackRevenueEvent(context: Context, data: AttributionEvent)
    fun trackEvent(context: Context, data: CustomEvent)
    fun trackCountEvent(context: Context, data: CountEvent)
    fun setPushToken(context: Context, deviceToken: String)
    fun logPushOpened(context: Context, campaignId: String)
    fun logImpression(context: Context, impressionData: Bundle)
    fun processDeeplink(context: Context, uriData: Uri)
    fun changeUser(context: Context, analyticsId: String)
    fun getAcquisitionChannel(): String
}
