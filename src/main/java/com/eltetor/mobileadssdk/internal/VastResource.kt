package com.eltetor.mobileadssdk.internal

/**
 * Base container wrapper for video ad resources (image, javascript and html).
 */
internal abstract class VastResource(
    // the HTML markup, or the URL of the script, image or iframe
    val resource: String,
    val type: ResourceType,
    val staticResourceType: StaticResourceType,
    val width: Int,
    val height: Int
) {
    /**
     * The view that displays this resource.
     */
    var resourceView: VastResourceView? = null

    /**
     * Only STATIC_RESOURCE combined with IMAGE is shown in an image view. Every other combination
     * goes to a web view.
     */
    enum class ResourceType {
        HTML_RESOURCE,
        STATIC_RESOURCE,
        IFRAME_RESOURCE
    }

    /**
     * This is read only for STATIC_RESOURCE. JAVASCRIPT becomes a script tag.
     */
    enum class StaticResourceType {
        NONE,
        IMAGE,
        JAVASCRIPT
    }

    /**
     * A nested object can read the companion's private list, so this object exposes it outside the
     * class.
     */
    object MimeTypes {
        fun getJavascriptMimeTypes() = javascriptMimeTypes
    }

    companion object {
        val imageMimeTypes = listOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/bmp",
            "image/gif",
            "image/webp"
        )
        val javascriptMimeTypes = listOf(
            "application/javascript",
            "application/x-javascript",
            "text/javascript"
        )
    }
}
