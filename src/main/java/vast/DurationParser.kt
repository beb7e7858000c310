/*
 * Converts VAST clock times to and from milliseconds and stamps the current local time in ISO 8601
 * with its offset.
 */
package vast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** VAST times: "HH:MM:SS" or "HH:MM:SS.mmm" to and from milliseconds; the TIMESTAMP macro. */
internal object DurationParser {
    fun parse(text: String): Int? {
        val parts = text.trim().split(':')
        // Text that does not split into exactly three parts, or a part that fails to parse, gives
        // null.
        if (parts.size != 3) return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        // For example, "00:01:30.5" gives (0 + 60) * 1000 + 30500 = 90500, and formatMillis(90500)
        // gives "00:01:30.500".
        return ((hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)).toInt()
    }

    fun formatMillis(millis: Int): String = String.format(
        Locale.US, "%02d:%02d:%02d.%03d",
        millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000
    )

    fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date())
}
