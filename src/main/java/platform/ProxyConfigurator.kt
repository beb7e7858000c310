/*
 * Mirrors the JVM's HTTP proxy properties into the HTTPS ones, so HTTPS connections go through the
 * same proxy, and logs the proxy used.
 */
package platform

import android.content.Context
import logging.AppLogger

/**
 * Applies the device's HTTP proxy (http.proxyHost / http.proxyPort) to HTTPS connections too.
 */
class ProxyConfigurator {

    fun configure(context: Context) {
        // Without an HTTP proxy host nothing is set or logged.
        val host = System.getProperty("http.proxyHost") ?: return
        val port = System.getProperty("http.proxyPort") ?: "80"
        System.setProperty("https.proxyHost", host)
        System.setProperty("https.proxyPort", port)
        AppLogger.log(context, "Proxy $host:$port")
    }
}
