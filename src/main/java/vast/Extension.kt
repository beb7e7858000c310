/*
 * Reads an Extension node and keeps its AdVerifications child as Verifications, or null when that
 * child is absent.
 */
package vast

import org.w3c.dom.Node

internal class Extension(extensionNode: Node) {

    init {
        extensionNode.getAttributeText("type")
    }

    val adVerifications = extensionNode.findChildNode("AdVerifications")?.let { adVerificationsNode ->
        Verifications(adVerificationsNode)
    }
}
