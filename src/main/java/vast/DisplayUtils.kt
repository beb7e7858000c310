/*
 * Converts between dp and pixels using the application's display density and rounds to the nearest
 * value. For example, 25 dp at density 2.0 gives 50 px.
 */
package vast

import com.eltetor.mobileadssdk.internal.SdkCore

internal object DisplayUtils {
    fun dpToPx(dp: Int): Int {
        val density = SdkCore.getApplicationContext().resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun pxToDp(px: Int): Int {
        val density = SdkCore.getApplicationContext().resources.displayMetrics.density
        return (px / density + 0.5f).toInt()
    }
}
