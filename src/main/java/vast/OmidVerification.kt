package vast

import logging.SdkLogger
import com.eltetor.mobileadssdk.internal.SdkCore

internal class OmidVerification(vastAdData: AdState) : AbstractOmSession() {
    var verification: OmidVerifier? = null

    init {
        try {
            // A session starts only when ads are enabled, OM SDK is available and trackingUrls is
            // non-empty; otherwise verification stays null.
            if (SdkCore.isOmsdkEnabled() && OmSdk.isAvailable()) {

                if (vastAdData.trackingUrls.isEmpty()) {
                    SdkLogger.debug("BMAS:OMID", "No ad verification data")
                } else {

                    startSession(vastAdData)

                    verification = OmidVerifier.create(adSession)
                }
            }

        } catch (e: Exception) {
            // Any failure is logged and leaves verification null.
            SdkLogger.logError(e, "BMAS:OMID", e)
        }
    }

}
