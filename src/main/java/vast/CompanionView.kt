/*
 * Sizes a companion resource view from the screen dimensions and centres it in its parent.
 * computeSize starts from the screen size and rescales the resource's declared size only for
 * iframe and JavaScript static resources. The size is applied at construction and again on a
 * configuration change whose orientation differs from the last one stored.
 */
package vast

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.internal.ClickListener
import com.eltetor.mobileadssdk.internal.VastResource
import com.eltetor.mobileadssdk.internal.VastResource.ResourceType
import com.eltetor.mobileadssdk.internal.VastResource.StaticResourceType
import com.eltetor.mobileadssdk.internal.VastResourceView

/**
 * Renders the appropriate companion resource (picture, Iframe, javascript), in standard size
 */

@SuppressLint("ViewConstructor")
internal class CompanionView(context: Context,
                             private val companionResource: VastResource,
                             clickListener: ClickListener) :
    VastResourceView(context, companionResource, clickListener) {

    init {
        val size = computeSize()
        val params = RelativeLayout.LayoutParams(size.width, size.height)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.layoutParams = params
    }

    /**
     * Starts at 0, so the first configuration change that reports a nonzero orientation triggers a
     * resize.
     */
    private var orientation = 0

    internal fun computeSize() : Size {
        val maxDisplayWidth = ScreenSize.getCurrentWidth()
        val maxDisplayHeight = ScreenSize.getCurrentHeight()
        val displaySize = Size(maxDisplayHeight, maxDisplayWidth)
        // scale the size such that it fits both ways
        if (companionResource.type == ResourceType.IFRAME_RESOURCE ||
            (companionResource.type == ResourceType.STATIC_RESOURCE &&
                    companionResource.staticResourceType == StaticResourceType.JAVASCRIPT)
        ) {
            // The larger ratio chooses the tighter axis, so the aspect ratio is kept. For example,
            // 600x300 with maxDisplayHeight 1080 and maxDisplayWidth 1920 gives scale max(0.556,
            // 0.156) = 0.556 and a result of 1080x540.
            val scale = maxOf(
                1.0f * companionResource.width / maxDisplayHeight,
                1.0f * companionResource.height / maxDisplayWidth
            )
            displaySize.width = (companionResource.width / scale + 0.5f).toInt()
            displaySize.height = (companionResource.height / scale + 0.5f).toInt()
        }
        return displaySize
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == orientation) return

        orientation = newConfig?.orientation!!
        val size = computeSize()
        // Only width and height change, so the CENTER_IN_PARENT rule set in init is kept.
        layoutParams?.width = size.width
        layoutParams?.height = size.height
    }
}
