/*
 * Wraps an Activity's window for a full-screen game: it keeps the screen awake, hides the system
 * bars and measures the display. The measuring methods compare two DisplayMetrics snapshots, the
 * app window's area from getMetrics and the whole panel from getRealMetrics, and read any
 * difference as room taken by the navigation bar. Each call reads fresh metrics, so the answers
 * follow rotation and bar changes.
 */
package platform

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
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
        // The three LAYOUT flags size the content as if the bars were gone, so it does not shift
        // when they briefly appear.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /** The height the app's window gets, without a navigation bar. */
    fun getScreenHeight(): Int = window().heightPixels

    /** True when a navigation bar takes part of the screen. */
    fun hasNavBar(): Boolean = realSize().let { it.widthPixels != window().widthPixels || it.heightPixels != window().heightPixels }

    /** True when the navigation bar takes the bottom of the screen (not a side). */
    fun isNavBarAtBottom(): Boolean = realSize().heightPixels > window().heightPixels

    /**
     * This does not check hasNavBar, so pair the two when the bar's presence matters; 0 when the
     * platform has no such resource.
     */
    fun getNavigationBarHeight(): Int {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * The masked size class is compared with LARGE, so both large and xlarge screens count as
     * tablets.
     */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * For example, a window of 1080x2274 on a 1080x2400 panel makes hasNavBar and isNavBarAtBottom
     * both true; in landscape, 2274x1080 on 2400x1080 gives a side bar, so hasNavBar holds and
     * isNavBarAtBottom does not.
     */
    @Suppress("DEPRECATION")
    private fun window() = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }

    /**
     * getRealMetrics gives the full panel size, system bars included.
     */
    @Suppress("DEPRECATION")
    private fun realSize() = DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }
}
