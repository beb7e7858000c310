/*
 * Reads the resource children of a companion or icon node once; each field is null when its child
 * is absent, and StaticResource is looked up once for both its text and its creativeType.
 */
package vast

import org.w3c.dom.Node

/** The resources of a <Companion> or an <Icon>: HTML, iframe URL, static resource URL and its type. */
internal class CompanionResource(node: Node) {
    val htmlResource: String? = node.findChildNode("HTMLResource")?.getNodeText()
    val iFrameResource: String? = node.findChildNode("IFrameResource")?.getNodeText()
    private val staticNode = node.findChildNode("StaticResource")
    val staticResource: String? = staticNode?.getNodeText()
    val mimeType: String? = staticNode?.getAttributeText("creativeType")
}
