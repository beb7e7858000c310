/*
 * All methods here and the Context extensions below route through log and differ only in defaults.
 * Most force enabled to true, logDebug, the three-argument debug and logException pass a flag
 * through, and the toast variants also show the text.
 */
package logging

import android.content.Context
import android.widget.Toast
import com.fenrivel.utils.console.Console

/**
 * The app's logger: every line goes to the Console (logcat, and the day's log file once the
 * Console has a context), tagged with the class of the caller. A false enabled flag drops the line.
 */
object AppLogger {

    /**
     * simpleName is empty for anonymous classes, such as an object expression, so their lines are
     * tagged AppLogger instead.
     */
    private fun tagOf(source: Any): String = source.javaClass.simpleName.ifEmpty { "AppLogger" }

    @JvmStatic
    @JvmOverloads
    fun log(source: Any, message: String, enabled: Boolean = true) {
        // Callers build the message before this check, so a disabled line still costs its string
        // building.
        if (enabled) Console.log(tagOf(source), message)
    }

    @JvmStatic
    fun logDebug(context: Context, message: String, enabled: Boolean) = log(context, message, enabled)

    @JvmStatic
    fun logMessage(context: Context, message: String) = log(context, message)

    @JvmStatic
    fun debug(source: Any, message: String) = log(source, message)

    @JvmStatic
    fun i(context: Context, message: String) = log(context, message)

    @JvmStatic
    fun debug(context: Context, message: String, enabled: Boolean) = log(context, message, enabled)

    @JvmStatic
    fun info(context: Context, message: String) = log(context, message)

    /**
     * The entry is the class and message, a newline, then the full stack text, which itself begins
     * with the throwable's toString.
     */
    @JvmStatic
    fun logException(context: Context, exception: Exception, enabled: Boolean) =
        log(context, "${exception.javaClass.simpleName}: ${exception.message}\n${exception.stackTraceToString()}", enabled)

    /** Logs the text and shows it as a toast. */
    @JvmStatic
    fun logToast(context: Context, text: String, longToast: Boolean) {
        log(context, text)
        // Toast.makeText needs a thread with a Looper, normally the main thread; a worker thread
        // without one makes it throw.
        Toast.makeText(context, text, if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toast(context: Context, text: String) = logToast(context, text, false)
}

fun Context.log(message: String) = AppLogger.log(this, message)

/**
 * Behaves exactly as log does; the name sets no separate level.
 */
fun Context.logInfo(message: String) = AppLogger.log(this, message)

/**
 * Logged like every other line; enabled false drops it.
 */
fun Context.logError(message: String, enabled: Boolean) = AppLogger.log(this, message, enabled)

/**
 * Always logged, unlike reportException, which takes a flag.
 */
fun Context.logException(throwable: Throwable) = AppLogger.log(this, "${throwable.javaClass.simpleName}: ${throwable.message}\n${throwable.stackTraceToString()}")

/** Logs the exception and records it with Crashlytics. */
fun Context.reportException(throwable: Throwable, enabled: Boolean) {
    AppLogger.log(this, "${throwable.javaClass.simpleName}: ${throwable.message}\n${throwable.stackTraceToString()}", enabled)
    // Recorded with Crashlytics even when enabled is false; the flag governs only the local log
    // line.
    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(throwable)
}
