package vast

import org.w3c.dom.Node

/**
 * Represents extensions in a VAST ad response.
 * Contains a list of [Extension] objects for additional custom data.
 *
 * @property extensions List of parsed [vast.Extension] objects.
 * @param extensionParentNode The XML node containing extension entries.
 */
internal class Extensions(extensionParentNode: Node) {
    /**
     * Wraps each Extension child node; a node without any gives an empty list.
     */
    val extensions: ArrayList<vast.Extension> =
        ArrayList(extensionParentNode.findChildNodes("Extension").map { vast.Extension(it) })
}
