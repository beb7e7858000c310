/*
 * Maps the numeric codes of the state machines to log priorities and readable names.
 */
package vast

import android.util.Log

/** Log lines of the state machines: a transition's result (1 allowed, 2 denied, 3 ignored) and the state names. */
internal object LogLevels {
    fun logLevel(result: Int) = when (result) {
        1 -> Log.DEBUG
        2 -> Log.WARN
        else -> Log.VERBOSE
    }

    fun label(result: Int) = when (result) {
        1 -> "ALLOWED"
        2 -> "DENIED"
        else -> "IGNORED"
    }
}

/** EltetorAdImpl's states 1..5. */
internal object AdStateName {
    /**
     * getOrElse turns the 1-based state into a list index, so 3 gives "LOADING_AD"; a state out of
     * range, such as 0 or 6, comes back as its number in text.
     */
    fun get(state: Int) = listOf("NOT_INITIALIZED", "IDLE", "LOADING_AD", "AD_LOADED", "SHOWING_AD").getOrElse(state - 1) { "$state" }
}

/** VpaidWebView's states 1..5. */
internal object VpaidStates {
    fun name(state: Int) = listOf("INITIAL", "LOADED", "START_REQUESTED", "STARTED", "STOPPED").getOrElse(state - 1) { "$state" }
}
