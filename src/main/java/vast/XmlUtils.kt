/*
 * DOM extension helpers for reading VAST XML, which return trimmed text or attribute values, or
 * null. Child lookups look only at direct children, never at deeper descendants. Every finder goes
 * through findChildNodesByAttribute, which filters by tag name and, optionally, by an attribute
 * value list.
 */
package vast

import org.w3c.dom.Document
import org.w3c.dom.Node

/**
 * getElementsByTagName searches the whole document, so this reads the first Error element in
 * document order, at any depth.
 */
internal fun Document.getErrorText(): String? {
    val errorNodes = getElementsByTagName("Error")
    val errorCount = errorNodes.length
    var errorUrl: String? = null

    if (errorCount > 0) {
        val errorNode: Node? = errorNodes.item(0)
        if (errorNode != null) {
            errorUrl = errorNode.getNodeText()
        }
    }

    return errorUrl
}

// Helper functions for working with the DOM
internal fun Node.getNodeText(): String? {
    // Reads only the first child. The VAST parser coalesces, so CDATA and the text around it are
    // that one child.
    firstChild?.nodeValue?.let {
        // Whitespace-only text gives an empty string, not null.
        return it.trim()
    }
    return null
}
internal fun Node.getAttributeText(attributeName: String): String? {
    attributes.getNamedItem(attributeName)?.nodeValue?.let {
        return it.trim()
    }
    return null
}
internal fun Node.findChildNodesByAttribute(
    nodeName: String,
    attributeName: String?,
    attributeValues: List<String?>
): ArrayList<Node> {
    val nodeList = ArrayList<Node>()

    for (i in 0 until childNodes.length) {
        val childNode = childNodes.item(i)
        if (childNode.nodeName == nodeName) {
            // With no attribute name or no values, every child with a matching name passes; a null
            // in the list matches children that lack the attribute.
            val attributeCondition = attributeName == null || attributeValues.isEmpty() ||
                    attributeValues.contains(childNode.attributes?.getNamedItem(attributeName)?.nodeValue)

            if (attributeCondition) {
                nodeList.add(childNode)
            }
        }
    }

    return nodeList
}
internal fun Node.findFirstChildNode(
    nodeName: String,
    attributeName: String?,
    attributeValue: String?
): Node? {
    // A null value turns the attribute filter off, so the first child with the given name is
    // returned.
    val nodeList = findChildNodesByAttribute(nodeName, attributeName, if(attributeValue == null) emptyList() else listOf(attributeValue))
    return nodeList.firstOrNull()
}
internal fun Node.findChildNode(nodeName: String): Node? {
    return findFirstChildNode(nodeName, null, null)
}
internal fun Node.findChildNodes(
    nodeName: String
): ArrayList<Node> {
    return findChildNodesByAttribute(nodeName, null, emptyList())
}
