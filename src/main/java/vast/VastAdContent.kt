/*
 * Parses the parts that InLine and Wrapper ad nodes share, all in property initializers, so every
 * read happens at construction; missing optional sections become empty lists or null rather than
 * errors.
 */
package vast

import org.w3c.dom.Node

/** What an <InLine> and a <Wrapper> hold alike: impressions, errors, creatives, extensions and verifications. */
internal open class VastAdContent(node: Node) {
    /**
     * Impression nodes without text are dropped.
     */
    val impressions: ArrayList<TrackingEvent> =
        node.findChildNodes("Impression").mapNotNull { it.getNodeText() }
            .fold(arrayListOf()) { adImpressions, impressionUrl ->
                adImpressions.add(TrackingEvent(impressionUrl, "impression", false))
                // The lambda must hand back the list so that the next step keeps adding to it.
                adImpressions
            }
    /**
     * Error nodes without text are skipped, and each remaining URL gets the "error" event type.
     */
    val errors: ArrayList<TrackingEvent> = node.findChildNodes("Error")
        .mapNotNull { it.getNodeText() }
        .fold(arrayListOf()) { errorEvents, errorUrl ->
            errorEvents.add(TrackingEvent(errorUrl, "error", true))
            errorEvents
        }

    /**
     * Only the first Creatives node is read. A Creative with no Linear child produces nothing, and
     * UniversalAdId comes from the Creative itself.
     */
    val adSystem: String? = node.findChildNode("AdSystem")?.getNodeText()

    /**
     * The LinearAds keep the order of the Creative nodes, and a missing Creatives node gives an
     * empty list.
     */
    val linearAds = node.findChildNode("Creatives")?.let { creativesNode ->
        creativesNode.findChildNodes("Creative").mapNotNull { creativeNode ->
            creativeNode.findChildNode("Linear") ?.let {
                LinearAd(it, creativeNode.findChildNode("UniversalAdId")?.getNodeText())
            }
        }
    } ?: emptyList()

    /**
     * Companions from every Creative are flattened into one list, and a Creative without
     * CompanionAds adds none.
     */
    val companionAds = node.findChildNode("Creatives")?.let { creativesNode ->
        creativesNode.findChildNodes("Creative").map { creativeNode ->
            creativeNode.findChildNode("CompanionAds")?.let { companionsNode ->
                companionsNode.findChildNodes("Companion").map { companionNode ->
                    CompanionAd(companionNode)
                }
            }
        }.filterNotNull().flatten()
    } ?: listOf()

    /**
     * Null when the node has no Extensions child.
     */
    val extensions = node.findChildNode("Extensions")?.let { extensionsNode ->
        Extensions(extensionsNode)
    }

    /**
     * Null when there is no AdVerifications child, unlike the creative lists, which fall back to
     * empty.
     */
    val adVerifications = node.findChildNode("AdVerifications")?.let { adVerificationsNode ->
        Verifications(adVerificationsNode)
    }
}
