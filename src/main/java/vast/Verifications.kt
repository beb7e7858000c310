package vast

import org.w3c.dom.Node

/**
 * Represents all [vast.AdVerification]s in a VAST ad response.
 * Contains a list of [vast.AdVerification] objects for processing verification resources and tracking.
 *
 * @property verifications List of parsed [vast.AdVerification] objects.
 * @param adVerificationNode The XML node containing verification entries.
 */
internal class Verifications(adVerificationNode: Node) {
    /**
     * Builds one AdVerification per Verification child; a node without any gives an empty list.
     */
    val verifications: ArrayList<vast.AdVerification> =
        ArrayList(adVerificationNode.findChildNodes("Verification").map { vast.AdVerification(it) })
}
