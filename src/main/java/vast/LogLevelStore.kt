/*
 * Saves a LogLevel's integer level in app-private shared preferences under a fixed key; the
 * companion's shared instance starts null until assigned.
 */
package vast

import android.content.Context
import android.content.SharedPreferences
import com.eltetor.mobileadssdk.internal.LogLevel

class LogLevelStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("eltetor_preferences", Context.MODE_PRIVATE)

    fun saveLogLevel(logLevel: LogLevel) {
        // apply updates memory at once and writes to disk in the background, reporting no success
        // or failure.
        preferences.edit().putInt("DATA_DOG_LEVEL_PREF", logLevel.level).apply()
    }

    companion object {
        @Volatile
        var instance: LogLevelStore? = null
    }
}
