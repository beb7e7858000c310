package vast

import org.w3c.dom.Node

/**
 * Represents a verification entry in a VAST ad response.
 * Contains details about the verification vendor, resources, and tracking events.
 *
 * @property vendor The name of the verification vendor.
 * @property javaScriptResource The JavaScript resource URL.
 * @property trackingEvents [vast.VerificationEvents] for this verification.
 * @property verificationParameters The verification parameters text.
 * @param adVerification The XML node containing verification data.
 */
internal class AdVerification(adVerification: Node) {
    /** The name of the verification vendor, if available. */
    val vendor: String? = adVerification.getAttributeText("vendor")

    /** The JavaScript resource URL for verification, if available. */
    val javaScriptResource: String? = adVerification
        .findFirstChildNode(
            "JavaScriptResource",
            "apiFramework",
            "omid"
        )?.getNodeText()

    /** The tracking events for this verification, if available. */
    val trackingEvents: VerificationEvents? =
        adVerification.findChildNode("TrackingEvents")?.let { VerificationEvents(it) }

    /** The verification parameters as a string, if available. */
    val verificationParameters: String? =
        adVerification.findChildNode("VerificationParameters")?.getNodeText()
}
