package platform

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * Full-screen settings of a game screen.
 */
class ScreenManager(private val activity: Activity) {

    /**
     * Keeps the screen on while the screen is shown.
     */
    fun initialize() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Hides the status and navigation bars; they come back for a moment on a swipe. Applied again on
     * every resume, since the system shows the bars after the screen is left.
     */
    @Suppress("DEPRECATION")
    fun applyScreenSettings() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
}
