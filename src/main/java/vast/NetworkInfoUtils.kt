package vast

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings
import com.eltetor.mobileadssdk.internal.ErrorMessage
import logging.SdkLogger

/**
 * Utility object for retrieving network and user agent information.
 *
 * Provides access to system and WebView user agent strings, and methods to determine
 * the current network connection type. Caches the WebView user agent once it has been read.
 */
internal object NetworkInfoUtils {
    /**
     * Fallback user agent string from the system property.
     */
    private val DEFAULT_USER_AGENT = try {
        // An unset property yields an empty string; a failing read is logged and also yields an
        // empty string.
        System.getProperty("http.agent", "")
    } catch (e: Exception) {
        SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_SYSTEM_USER_AGENT.message)
        ""
    }

    /**
     * Cached WebView user agent string.
     */
    @Volatile
    var webViewUserAgent: String = ""
        private set

    /**
     * Updates the cached WebView user agent string using the provided context.
     *
     * @param context The context used to retrieve the WebView user agent.
     */
    fun updateWebViewUserAgent(context: Context) {
        // Only a non-empty value is cached. If the read fell back to an empty system agent, a
        // later call tries again.
        if (webViewUserAgent.isNotEmpty()) return
        webViewUserAgent = try {
            // Any exception here falls back to the system user agent read at startup.
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_WEB_VIEW_USER_AGENT.message)
            DEFAULT_USER_AGENT
        }
    }

    /**
     * Determines the current network connection type.
     *
     * @param context The context used to query connectivity.
     * @return A string representing the network type (e.g., "WiFi", "Cellular", "Unknown").
     */
    fun getNetworkType(context: Context): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // ConnectivityManager.activeNetwork needs API 23 (M), so older versions use the deprecated
        // NetworkInfo path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Modern Android: Use Network Capabilities
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            // The first matching transport wins, so the order matters. A VPN over WiFi reports
            // "WiFi", and cellular is only reported when no other listed transport is present.
            return when {
                capabilities == null -> "Unknown"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Wired"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> "USB"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "WiFi_Aware"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "LoWPAN"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                else -> "Unknown"
            }
        } else {
            // Older Android: Use NetworkInfo
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.activeNetworkInfo
            // No active network and an active but unconnected network both report "Unknown".
            return if (networkInfo == null) "Unknown"
            else if (networkInfo.isConnected) {
                @Suppress("DEPRECATION")
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> "WiFi"
                    ConnectivityManager.TYPE_MOBILE -> "Cellular"
                    ConnectivityManager.TYPE_BLUETOOTH -> "Bluetooth"
                    ConnectivityManager.TYPE_ETHERNET -> "Wired"
                    ConnectivityManager.TYPE_VPN -> "VPN"
                    else -> "Unknown"
                }
            } else "Unknown"
        }
    }
}
