package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout
import vast.ClickableAdView
import vast.ImageViewTarget

/**
 * Container for the video ad resource to be displayed on screen.
 */
internal abstract class VastResourceView(context: Context,
                                         val vastResource: VastResource,
                                         val clickListener: (String?, Point) -> Unit)
    : RelativeLayout(context) {

    /**
     * These listeners receive an error message when a web resource times out or an image fails to
     * load. This class never calls them on success.
     */
    val loadListeners = mutableListOf<(String) -> Unit>()

    /**
     * Loads HTML, iframe and script resources in a clickable web view and static image
     * resources in a clickable image view.
     */
    init {
        // There can be three types of resources: IFRAME_RESOURCE, HTML_RESOURCE and STATIC_RESOURCE.
        // All three of them will be displayed in a WebView, except for static image resources.
        val shouldUseWebView = !(vastResource.type == VastResource.ResourceType.STATIC_RESOURCE
                && vastResource.staticResourceType == VastResource.StaticResourceType.IMAGE)

        val adView: View
        if (shouldUseWebView) {
            adView = ClickableAdView(context).apply {
                setWebViewOnTouchListener {
                    id: String?, point: Point -> clickListener(id, point)
                }

                // A static resource that is not JAVASCRIPT, such as NONE, loads an empty string
                // here.
                loadHtml(getHtmlResource())
                setOnLoadTimeoutListener {
                    loadListeners.forEach {
                        // 10000L is only formatted into the message text.
                        it(ErrorMessage.VAST_RESOURCE_LOADING_TIMED_OUT
                            .format(10000L))
                    }
                }
            }
        } else {
            adView = ImageViewTarget(context, vastResource.resource).apply {
                setImageOnTouchListener {
                    // Image taps pass a null id, while web view taps forward their id.
                    clickListener(null, it)
                }

                setErrorListener {
                    loadListeners.forEach { listener -> listener(it) }
                }
            }
        }
        // The resource fills the container. An iframe's own size comes from its width and height
        // attributes.
        adView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(adView)
    }

    /**
     * HTML markup passes through unchanged. A script URL is wrapped in a script tag, and an iframe
     * URL is wrapped in a sized iframe. Any other case yields "".
     */
    private fun getHtmlResource() = when (vastResource.type) {
        VastResource.ResourceType.HTML_RESOURCE ->
            vastResource.resource
        VastResource.ResourceType.STATIC_RESOURCE ->
            if (vastResource.staticResourceType == VastResource.StaticResourceType.JAVASCRIPT) {
                "<script src=\"${vastResource.resource}\"></script>"
            } else null
        VastResource.ResourceType.IFRAME_RESOURCE ->
            """<iframe frameborder="0" scrolling="no" 
                    marginheight="0" marginwidth="0" style="border: 0px; margin: 0px;" 
                    width="${vastResource.width}" height="${vastResource.height}" src="${vastResource.resource}"></iframe>"""
                .trimIndent()
    } ?: ""
}
