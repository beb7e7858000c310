/*
 * Opens an Open Measurement ad session for a native-owned ad from its parsed state. It loads the
 * OM JavaScript from a raw resource and turns the ad's verification entries into script resources.
 * It requires the OM SDK to be active, creates the session and attaches exactly one AdEvents to
 * it. The session and events are kept in the two public fields for subclasses and callers.
 */
package vast

import android.text.TextUtils
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.R
import com.eltetor.mobileadssdk.internal.SdkCore
import java.net.MalformedURLException
import java.net.URL

internal abstract class AbstractOmSession {
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null

    @Throws(MalformedURLException::class)
    fun startSession(vastAdData: AdState) {
        val context = AdSessionContext(Owner.NATIVE)

        val partnerName = "SamplePartner"
        val partnerVersion = EltetorMobileAds.version
        require(!TextUtils.isEmpty(partnerName)) { "Name is null or empty" }
        require(!TextUtils.isEmpty(partnerVersion)) { "Version is null or empty" }
        val sdkInfo = SdkInfo()

        // Load the JavaScript source from the raw resource
        val omJsService = SdkCore.getApplicationContext().resources.openRawResource(R.raw.omsdk_v1)
            .bufferedReader().use { it.readText() }

        // Convert the verification scripts from the Ad's AdState
        val verificationScriptResources = ArrayList<VerificationScriptResource>()

        // Entries with a script URL become verification resources, and a malformed URL throws
        // here, before any session exists; entries without a URL but with tracking events are
        // handled in the else branch.
        for (verificationScriptResource in vastAdData.verifications) {
            if (verificationScriptResource.javaScriptResourceUrl != null) {

                if (verificationScriptResource.verificationParameters == null) {
                    // Without parameters, the resource is built from the URL alone, and no vendor
                    // key is passed.
                    verificationScriptResources.add(VerificationScriptResource(null, URL(verificationScriptResource.javaScriptResourceUrl), null))
                } else {
                    val vendorKey = verificationScriptResource.vendorKey
                    val url = URL(verificationScriptResource.javaScriptResourceUrl)
                    val verificationParameters = verificationScriptResource.verificationParameters
                    require(!TextUtils.isEmpty(vendorKey)) { "VendorKey is null or empty" }
                    require(!TextUtils.isEmpty(verificationParameters)) { "VerificationParameters is null or empty" }
                    verificationScriptResources.add(
                        VerificationScriptResource(vendorKey, url, verificationParameters)
                    )
                }
            } else if (verificationScriptResource.trackingEvents != null) {
                // An entry with no script URL cannot be verified, so its progress events are fired
                // right away instead.
                TrackingEvent.TrackingEventDispatcher.fireProgressEvents(verificationScriptResource.trackingEvents, vastAdData)
            }
        }

        Checks.checkNotNull(omJsService, "OM SDK JS script content is null")
        val configuration = AdSessionConfiguration(
            sdkInfo,
            omJsService,
            verificationScriptResources,
        )

        // If OM is inactive, this throws IllegalStateException and no session is created.
        check(OmSdk.instance.isActive) { "Method called before OM SDK activation" }
        val session = AdSessionImpl(context, configuration)
        // The session is stored before the checks below, so if one of them fails, adSession stays
        // set while adEvents stays null.
        adSession = session

        // Attach a single AdEvents instance to the new session
        val statePublisher = session.statePublisher
        check(statePublisher.adEvents == null) { "AdEvents already exists for AdSession" }
        check(!session.isFinished) { "AdSession is finished" }
        val events = AdEvents(session)
        statePublisher.adEvents = events
        adEvents = events
    }
}
