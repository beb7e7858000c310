/*
 * Opens an Open Measurement session for one ad at construction, through the inherited
 * startSession, and keeps its MediaEvents for reporting video events; a null mediaEvents means
 * there is no session to report to.
 */
package vast

import logging.SdkLogger
import com.eltetor.mobileadssdk.internal.SdkCore

internal class OmidSession(vastAdData: AdState) : AbstractOmSession() {
    /**
     * Callers must check for null before reporting through it.
     */
    var mediaEvents: MediaEvents? = null

    init {
        try {
            // A session starts only when the Open Measurement SDK is enabled and available and
            // verifications is non-empty; otherwise mediaEvents stays null.
            if (SdkCore.isOmsdkEnabled() && OmSdk.isAvailable()) {

                if (vastAdData.verifications.isEmpty()) {
                    SdkLogger.debug("BMAS:OMID", "No ad verification data")
                } else {

                    startSession(vastAdData)

                    mediaEvents = MediaEvents.createMediaEvents(adSession)
                }
            }

        } catch (e: Exception) {
            // Any failure is logged and leaves mediaEvents null.
            SdkLogger.logError(e, "BMAS:OMID", e)
        }
    }

}
