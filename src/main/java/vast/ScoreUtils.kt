/*
 * Scores creative sizes against a screen size with log ratios.
 */
package vast

import kotlin.math.abs
import kotlin.math.ln

/** How far a creative's size is from the screen's (0 = same size and shape); lower is closer. */
internal object ScoreUtils {
    fun sizeDistance(width: Int, height: Int, screenWidth: Int, screenHeight: Int): Double {
        if (width <= 0 || height <= 0 || screenWidth <= 0 || screenHeight <= 0) return Double.MAX_VALUE
        // The distance adds the log ratios of aspect and area, so halving costs the same as
        // doubling; for example, 640x360 on 1280x720 has aspect 0 and area |ln 0.25| ≈ 1.39.
        val aspect = abs(ln(width.toDouble() / height / (screenWidth.toDouble() / screenHeight)))
        val area = abs(ln(width.toDouble() * height / (screenWidth.toDouble() * screenHeight)))
        return aspect + area
    }

    /**
     * Mind the order: this takes height before width and swaps them into sizeDistance.
     */
    fun score(width: Int, height: Int, maxHeight: Int, maxWidth: Int) = sizeDistance(width, height, maxWidth, maxHeight)

    /** Videos: the size distance, an MP4 before other types. */
    fun calculateScore(width: Int, height: Int, screenWidth: Int, screenHeight: Int, mimeType: String?, bitrate: Int?): Double =
        sizeDistance(width, height, screenWidth, screenHeight) + if (mimeType == "video/mp4") 0.0 else 1.0
}
