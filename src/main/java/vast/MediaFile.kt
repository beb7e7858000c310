/*
 * Reads the attributes and URL text of one MediaFile element. Width and height default to 0 when
 * absent.
 */
package vast

import android.net.Uri
import org.w3c.dom.Node

internal class MediaFile(mediaFileNode: Node) {
    val width: Int = mediaFileNode.getAttributeText("width")?.toInt() ?: 0
    val height: Int = mediaFileNode.getAttributeText("height")?.toInt() ?: 0
    val mimeType: String? = mediaFileNode.getAttributeText("type")
    val url: String? = mediaFileNode.getNodeText()
    val uri: Uri? = url?.let { Uri.parse(it) }

    /**
     * Without a bitrate attribute, the value is the average of minBitrate and maxBitrate, or
     * whichever of the two exists. For example, 500 and 1500 give 1000, and neither gives null.
     */
    val bitrate: Int? = mediaFileNode.getAttributeText("bitrate")?.toInt()
        ?: let {
            val minBitrate = mediaFileNode.getAttributeText("minBitrate")?.toInt()
            val maxBitrate = mediaFileNode.getAttributeText("maxBitrate")?.toInt()
            when {
                minBitrate != null && maxBitrate != null -> (minBitrate + maxBitrate) / 2
                minBitrate != null -> minBitrate
                maxBitrate != null -> maxBitrate
                else -> null
            }
        }
    val apiFramework: String? = mediaFileNode.getAttributeText("apiFramework")
}
