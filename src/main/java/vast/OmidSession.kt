package vast

import logging.Logger2
import com.eltetor.mobileadssdk.internal.SdkCore

internal class OmidSession(vastAdData: AdState) : AbstractOmSession() {
    var mediaEvents: MediaEvents? = null

    init {
        try {
            // A session starts only when ads are enabled, OM SDK is available and verifications is
            // non-empty; otherwise mediaEvents stays null.
            if (SdkCore.areAdsEnabled() && OmSdk.isAvailable()) {

                if (vastAdData.verifications.isEmpty()) {
                    Logger2.debug("BMAS:OMID", "No ad verification data")
                } else {

                    startSession(vastAdData)

                    mediaEvents = MediaEvents.createMediaEvents(adSession)
                }
            }

        } catch (e: Exception) {
            // Any failure is logged and leaves mediaEvents null.
            Logger2.logError(e, "BMAS:OMID", e)
        }
    }

}
