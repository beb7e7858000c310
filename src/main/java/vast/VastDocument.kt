/*
 * Builds one VastAd for every Ad element anywhere in the parsed document, in document order. It
 * also turns the document's error text, if there is any, into an error TrackingEvent.
 */
package vast

import org.w3c.dom.Document

internal class VastDocument(vastDoc: Document) {

    val document: Document = vastDoc
    val ads = vastDoc.getElementsByTagName("Ad").let { adNodes ->
        val list = mutableListOf<VastAd>()
        for (i in 0 until adNodes.length) {
            val adNode = adNodes.item(i)
            list.add(VastAd(adNode))
        }
        list
    }
    val error = document.getErrorText()?.let { errorUrl ->
        TrackingEvent(errorUrl, "error", true)
    }
}
