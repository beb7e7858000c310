/*
 * Builds a close control that stacks a hidden icon and a white text label, pads them on every side
 * and pins them to the parent's top-left corner. Every click goes through handleClick. Once
 * closeEnabled is true, a click fires the callback unless a hide-and-fade cycle is already
 * running. It then hides the whole control and fades it back in after one second. The animating
 * flag ties these steps together, and it is cleared only when a fade ends.
 */
package vast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.eltetor.mobileadssdk.R

/**
 * Shows an X with optional text to allow skipping the advertisement.
 */

@SuppressLint("ViewConstructor")
internal class CloseButtonView(context: Context, private val closeClickListener: () -> Unit) : RelativeLayout(context) {

    val labelView = TextView(context)
    val iconView = ImageView(context)
    private var animating = false

    var closeEnabled = false // clicks are ignored until this is set

    init {
        // 25 dp, converted to pixels, sets both the size of each child and the padding on every
        // side.
        val buttonSizePx = DisplayUtils.dpToPx(25)
        val imageViewParams = RelativeLayout.LayoutParams(
            buttonSizePx,
            buttonSizePx
        )
        iconView.layoutParams = imageViewParams
        iconView.visibility = GONE
        iconView.setImageResource(R.drawable.close_icon)
        iconView.contentDescription = "Close button"

        // The label reuses the same LayoutParams object as the icon, so both are squares of the
        // same size.
        labelView.layoutParams = imageViewParams
        labelView.setTextColor(Color.WHITE)
        labelView.textSize = 17f
        labelView.gravity = Gravity.CENTER
        labelView.setBackgroundResource(R.drawable.close_button_background)


        val defaultParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        defaultParams.addRule(ALIGN_PARENT_TOP)
        defaultParams.addRule(ALIGN_PARENT_LEFT)
        layoutParams = defaultParams
        gravity = Gravity.CENTER
        setPadding(buttonSizePx, buttonSizePx, buttonSizePx, buttonSizePx)
        addView(iconView)
        addView(labelView)

        setOnClickListener{ handleClick(this, it)}
    }
    companion object {
        fun handleClick(closeButton: CloseButtonView, view: View) {
            if (closeButton.closeEnabled) {
                // Extra clicks during the hidden or fading period don't fire the callback again.
                // They still reset alpha to 0 and queue another fade-in.
                if (!closeButton.animating) {
                    closeButton.closeClickListener()
                }

                closeButton.animating = true
                view.alpha = 0f
                // Make the close button reappear in 1 second.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                                        fadeIn(view, closeButton)
                                    }, 1000)
            }
        }
        fun fadeIn (view: View, closeButton: CloseButtonView) {

            view.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The flag is cleared only here, so the callback stays blocked until a
                            // fade-in finishes.
                            closeButton.animating = false
                        }
                    }
                )
        }
    }
}
