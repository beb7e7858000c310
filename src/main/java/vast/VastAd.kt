/*
 * Wraps one Ad node, reading its optional InLine and Wrapper children and its sequence attribute
 * as an Int, or null when the attribute is missing.
 */
package vast

import org.w3c.dom.Node

internal class VastAd(adNode: Node) {

    val inLine = adNode.findChildNode("InLine")?.let { inLineNode ->
        VastAdContent(inLineNode)
    }
    val wrapper = adNode.findChildNode("Wrapper")?.let { wrapperNode ->
        VastWrapper(wrapperNode)
    }
    val sequence = adNode.getAttributeText("sequence")?.toInt()
}
