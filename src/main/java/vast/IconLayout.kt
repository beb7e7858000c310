package vast

import vast.DisplayUtils.dpToPx
import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.internal.ClickForwarder
import com.eltetor.mobileadssdk.internal.VastResourceView

/**
 * A UI component that represents an individual icon in an advertising slot.
 * Extends [VastResourceView] and uses properties from [vast.IconResource] to configure layout and behavior.
 *
 * @param iconResource The icon resource.
 * @param clickListener Click handler.
 * @param context Context for creating views.
 */
@SuppressLint("ViewConstructor")
internal class IconLayout(
    context: Context,
    iconResource: vast.IconResource,
    clickListener: ClickForwarder
) : VastResourceView(context, iconResource, clickListener) {
    init {
        val width = dpToPx(iconResource.width)
        val height = dpToPx(iconResource.height)
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        // A numeric xPosition becomes a left margin in dp. Otherwise "right" aligns right, and
        // anything else, including null, aligns left.
        iconResource.xPosition?.toIntOrNull()?.let {
            layoutParams.leftMargin = dpToPx(it)
        } ?: run {
            if (iconResource.xPosition == "right") layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            else layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        // Top placements are pushed down by this extra 75dp.
        val topOffset = dpToPx(75)

        iconResource.yPosition?.toIntOrNull()?.let {
            // For example, a yPosition of "10" gives a top margin of dpToPx(10) plus dpToPx(75).
            layoutParams.topMargin = (dpToPx(it) + topOffset)
        } ?: run {
            // "top" aligns to the top with the 75dp margin; any other value, including null,
            // aligns to the bottom with no margin.
            if (iconResource.yPosition == "top") {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.topMargin = topOffset
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
        this.layoutParams = layoutParams
    }
}
