package vast

import org.w3c.dom.Node

/**
 * Represents a VAST wrapper ad, referencing another VAST tag.
 * Extends [vast.VastAdContent] and provides the wrapper ad tag URI.
 *
 * @property adTagUri The URI to the wrapped VAST tag, if available.
 * @constructor Initializes [vast.VastWrapper] with a XML node.
 * @param wrapperNode The XML node containing wrapper ad data.
 */
internal class VastWrapper(wrapperNode: Node) : vast.VastAdContent(wrapperNode) {
    /** The URI to the wrapped VAST tag, if available. */
    val adTagUri: String? = wrapperNode.findChildNode("VASTAdTagURI")?.getNodeText()
}
