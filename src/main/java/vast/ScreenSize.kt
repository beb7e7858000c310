package vast

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Utility object for retrieving screen dimensions and handling orientation.
 *
 * Caches the screen width and height read at initialization, as in portrait: the shorter side is
 * the width.
 * Provides methods to get the width and height based on the current device orientation.
 */
internal object ScreenSize {
    /**
     * Screen height in pixels.
     */
    private var screenHeight: Int

    /**
     * Screen width in pixels.
     */
    private var screenWidth: Int

    /**
     * Runs once on first access. Later rotations never refresh the cached values.
     */
    init {
        val context: Context = com.eltetor.mobileadssdk.internal.SdkCore.getApplicationContext()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // API 30 and later read the current window bounds; older versions read the display's real
        // metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            screenHeight = maxOf(bounds.height(), bounds.width())
            screenWidth = minOf(bounds.height(), bounds.width())
        } else {
            @Suppress("DEPRECATION")
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            display.getRealMetrics(displayMetrics)
            screenHeight = maxOf(displayMetrics.heightPixels, displayMetrics.widthPixels)
            screenWidth = minOf(displayMetrics.heightPixels, displayMetrics.widthPixels)
        }
    }

    /**
     * Returns the screen height for the current orientation, swapping the cached values in landscape.
     *
     * @return The screen height in pixels.
     */
    fun getCurrentHeight(): Int {
        // For a cached width of 1080 and height of 2340, landscape returns 1080 and any other
        // orientation returns 2340.
        return if (com.eltetor.mobileadssdk.internal.SdkCore.getApplicationContext().resources
                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) screenWidth else screenHeight
    }

    /**
     * Returns the screen width for the current orientation, swapping the cached values in landscape.
     *
     * @return The screen width in pixels.
     */
    fun getCurrentWidth(): Int {
        // Mirrors the height lookup: landscape returns the cached height, otherwise the cached
        // width.
        return if (com.eltetor.mobileadssdk.internal.SdkCore.getApplicationContext().resources
                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) screenHeight else screenWidth
    }
}
