package logging;

import android.webkit.ConsoleMessage;

public class ConsoleLogger {
    /**
     * Routes a WebView console message to LogFacade by its level.
     */
    public static void logConsoleMessage(ConsoleMessage.MessageLevel messageLevel,
                                         String tag,
                                         String message) {
        // A missing level is logged as debug instead of failing in the switch.
        if (messageLevel == null) {
            LogFacade.debug(tag, message);
            return;
        }

        switch (messageLevel) {
            case ERROR:
                LogFacade.error(tag, message);
                break;
            case WARNING:
                LogFacade.warn(tag, message);
                break;
            // Every level other than ERROR and WARNING, such as LOG, TIP or DEBUG, goes to debug.
            default:
                LogFacade.debug(tag, message);
                break;
        }
    }
}
