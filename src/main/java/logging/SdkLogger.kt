/*
 * Filters lines by Android priority against logLevel and writes them with Log.println. level is a
 * separate number that setDatadogMode stores and that the filter never reads.
 */
package logging

import android.content.Context
import android.util.Log
import com.eltetor.mobileadssdk.internal.LogLevel

/**
 * The ad SDK's logger: tagged lines to logcat at or above the log level (Log.INFO unless
 * setLogLevel lowers it). level is the DataDog mode's number (2 = INFO: HTTP bodies are logged too).
 */
object SdkLogger {
    /**
     * Android priorities run from VERBOSE 2 to ASSERT 7, so with INFO 4 as the threshold a debug
     * line at 3 is dropped until setLogLevel(Log.DEBUG).
     */
    private var logLevel = Log.INFO
    /**
     * Starts at LogLevel.OFF's number, and only setDatadogMode changes it because the setter is
     * private.
     */
    var level: Int = LogLevel.OFF.level
        private set

    /** Called at the SDK's start; logcat needs no context. */
    fun initialize(context: Context) {
    }

    fun setLogLevel(priority: Int) {
        logLevel = priority
    }

    fun setDatadogMode(mode: LogLevel) {
        level = mode.level
    }

    fun log(priority: Int, tag: String, message: String, t: Throwable? = null) {
        // The comparison uses the raw priority, so setLogLevel(Log.VERBOSE) lets every line
        // through and a value above ASSERT drops every line.
        if (priority < logLevel) return
        // Writes one entry; a given throwable's stack trace is appended to that same entry after a
        // newline.
        Log.println(priority, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
    }

    /**
     * Logs at debug level, so the line is filtered out at the default INFO threshold.
     */
    fun log(tag: String, message: String) = log(Log.DEBUG, tag, message)
    fun debug(tag: String, message: String, t: Throwable? = null) = log(Log.DEBUG, tag, message, t)
    fun info(tag: String, message: String, t: Throwable? = null) = log(Log.INFO, tag, message, t)
    fun warn(tag: String, message: String, t: Throwable? = null) = log(Log.WARN, tag, message, t)
    fun error(tag: String, message: String, t: Throwable? = null) = log(Log.ERROR, tag, message, t)

    /** An exception caught where the SDK goes on: the error line with its stack. */
    fun logError(error: Throwable, tag: String, t: Throwable? = error) = error(tag, error.toString(), t)
}
