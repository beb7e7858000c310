/*
 * Parses the ad configuration JSON once, in the constructor, into read-only settings, and uses
 * defaults when keys are missing. A string that isn't valid JSON makes JSONObject throw.
 */
package vast

import com.eltetor.mobileadssdk.internal.LogLevel
import org.json.JSONObject

// parse response with ad config
internal class AdConfig(jsonString: String) {
    val canContinue: Boolean
    val datadogMode: LogLevel
    val loadTimeout: Int
    val readTimeout: Int
    val maxTimeout: Int
    val omsdkEnabled: Boolean

    init {
        val json = JSONObject(jsonString)
        canContinue = json.optBoolean("can_continue")
        datadogMode = LogLevel.fromValue(json.optInt("datadog", LogLevel.OFF.level))

        val timeouts = json.optJSONObject("timeouts")
        // Each timeout falls back to 15000 when the timeouts object or its key is absent.
        loadTimeout = timeouts?.optInt("load", 15000) ?: 15000
        readTimeout = timeouts?.optInt("read", 15000) ?: 15000
        maxTimeout = timeouts?.optInt("max", 15000) ?: 15000
        omsdkEnabled = json.optBoolean("omsdk", true)
    }
}
