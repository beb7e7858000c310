package vast

import vast.DisplayUtils.dpToPx
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.R

/**
 * A UI component that provides a mute/unmute button.
 * Displays different icons based on the muted state and triggers the callback when toggled.
 *
 * @param context Context for creating views.
 * @param muteChangeListener Invoked when the mute state changes, with the new state.
 */
@SuppressLint("ViewConstructor")
internal class MuteButton(
    context: Context,
    muteChangeListener: com.eltetor.mobileadssdk.internal.MuteToggleListener
) : RelativeLayout(context) {
    /** Indicates whether the button is in the muted state. */
    private var muted: Boolean = false
    /** Callback invoked with the new mute state. */
    private val onMuteChange: (Boolean) -> Unit = muteChangeListener
    /** Icon shown while not muted. */
    private val soundOnIcon: ImageView = ImageView(context)
    /** Icon shown while muted. */
    private val soundOffIcon: ImageView = ImageView(context)

    init {
        // Both icons share one 20dp-square LayoutParams instance.
        val iconLayoutParams = LayoutParams(dpToPx(20), dpToPx(20))
        soundOnIcon.layoutParams = iconLayoutParams
        soundOnIcon.setImageResource(R.drawable.ic_sound_on)
        soundOnIcon.contentDescription = "Mute/Unmute button"
        soundOffIcon.layoutParams = iconLayoutParams
        soundOffIcon.setImageResource(R.drawable.ic_sound_off)
        // The button starts unmuted, so only the sound-on icon is shown at first.
        soundOffIcon.visibility = GONE
        soundOffIcon.contentDescription = "Mute/Unmute button"

        val layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // These rules take effect only when the parent is a RelativeLayout, and pin the button
        // bottom-left.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(ALIGN_PARENT_LEFT)
        gravity = Gravity.CENTER
        val padding = dpToPx(20)
        // The 20dp padding on each side around a 20dp icon gives a 60dp touch area.
        setPadding(padding, padding, padding, padding)

        addView(soundOnIcon)
        addView(soundOffIcon)
        this@MuteButton.layoutParams = layoutParams

        setOnClickListener {
            onToggleClick(it)
        }
    }

    /**
     * Toggles the mute state and updates the displayed icon accordingly.
     *
     * @param view The view that was clicked.
     */
    private fun onToggleClick(view: View) {
        muted = !muted
        // The listener gets the new state before the icons swap, and the icons swap regardless of
        // what it does.
        onMuteChange.invoke(muted)
        if (muted) {
            soundOnIcon.visibility = GONE
            soundOffIcon.visibility = VISIBLE
        } else {
            soundOnIcon.visibility = VISIBLE
            soundOffIcon.visibility = GONE
        }
    }
}
