/*
 * Static logging front end that sends debug, warn and error messages to one settable ILogger and
 * silently drops them while none is set. The plain methods pass a null throwable to their
 * WithThrowable counterparts.
 */
package logging;

import com.helpshift.log.ILogger;

public class LogFacade {

    /**
     * Stays null until setLogger is called, and setLogger(null) turns logging off again.
     */
    private static ILogger logger;

    public static void debug(String tag, String message) {
        debugWithThrowable(tag, message, null);
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        // The field is read once into a local, so the null check and the call both use the same
        // logger even if setLogger runs in between.
        ILogger current = logger;
        if (current == null) return;
        current.d(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        errorWithThrowable(tag, message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        ILogger current = logger;
        if (current == null) return;
        current.e(tag, message, throwable);
    }

    public static void setLogger(ILogger log) {
        logger = log;
    }

    public static void warn(String tag, String message) {
        warnWithThrowable(tag, message, null);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        ILogger current = logger;
        if (current == null) return;
        current.w(tag, message, throwable);
    }
}
