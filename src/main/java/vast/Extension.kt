package vast

import org.w3c.dom.Node

class Extension(extensionNode: Node) {

    init {
        XmlUtils.getAttributeText(extensionNode, "type")
    }

    /**
     * Null when the extension has no AdVerifications child.
     */
    val adVerifications = XmlUtils.findChildNode(extensionNode, "AdVerifications")?.let { adVerificationsNode ->
        Verifications(adVerificationsNode)
    }
}
