package vast

/** An <AdVerifications> entry: the OM SDK script of a vendor and its verificationNotExecuted trackers. */
internal class VastVerification(
    val vendorKey: String?,
    val javaScriptResourceUrl: String?,
    val trackingEvents: List<TrackingEvent>?,
    val verificationParameters: String?
)
