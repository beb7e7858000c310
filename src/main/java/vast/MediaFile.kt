package vast

import android.net.Uri
import org.w3c.dom.Node

class MediaFile(mediaFileNode: Node) {
    /**
     * A missing width or height becomes 0; non-numeric text throws NumberFormatException.
     */
    val width: Int = XmlUtils.getAttributeText(mediaFileNode, "width")?.toInt() ?: 0
    val height: Int = XmlUtils.getAttributeText(mediaFileNode, "height")?.toInt() ?: 0
    val mimeType: String? = XmlUtils.getAttributeText(mediaFileNode, "type")
    val url: String? = XmlUtils.getNodeText(mediaFileNode)
    val uri: Uri? = url?.let { Uri.parse(it) }

    /**
     * Without "bitrate", the midpoint of minBitrate and maxBitrate is used, or whichever one is
     * present, else null. For example, 500 and 1500 give 1000.
     */
    val bitrate: Int? = XmlUtils.getAttributeText(mediaFileNode, "bitrate")?.toInt()
        ?: let {
            val minBitrate = XmlUtils.getAttributeText(mediaFileNode, "minBitrate")?.toInt()
            val maxBitrate = XmlUtils.getAttributeText(mediaFileNode, "maxBitrate")?.toInt()
            when {
                minBitrate != null && maxBitrate != null -> (minBitrate + maxBitrate) / 2
                minBitrate != null -> minBitrate
                maxBitrate != null -> maxBitrate
                else -> null
            }
        }
    val apiFramework: String? = XmlUtils.getAttributeText(mediaFileNode, "apiFramework")
}
