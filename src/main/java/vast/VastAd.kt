package vast

import org.w3c.dom.Node

class VastAd(adNode: Node) {

    /**
     * inLine, wrapper and sequence are each null when their node or attribute is absent.
     */
    val inLine = XmlUtils.findChildNode(adNode, "InLine")?.let { inLineNode ->
        VastAd2(inLineNode)
    }
    val wrapper = XmlUtils.findChildNode(adNode, "Wrapper")?.let { wrapperNode ->
        VastWrapper(wrapperNode)
    }
    val sequence = XmlUtils.getAttributeText(adNode, "sequence")?.toInt()
}
