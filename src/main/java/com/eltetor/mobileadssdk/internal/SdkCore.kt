/*
 * Holds SDK-wide state and runs initialization. initialize first stores the context, API key and
 * adapter details, sets the log level from system properties once, reports INITIALIZING and starts
 * the download service. An IO coroutine then collects device data, posts it to initUrl and applies
 * the returned config: timeouts, the OMSDK flag, Datadog mode and one-time activation of tracking
 * on the main thread, followed by INITIALIZED_SUCCESS. A non-200 code, a refusing config or an
 * exception goes through reportFailure. The lateinit getters throw until initialize, or for aaid
 * and device the coroutine, has set them.
 */
package com.eltetor.mobileadssdk.internal

import android.app.UiModeManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.WindowManager
import androidx.annotation.Size
import androidx.media3.exoplayer.offline.DownloadService
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import com.google.android.gms.security.ProviderInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.SdkLogger
import vast.Activation
import vast.AdapterInfo
import vast.AppStateTracker
import vast.Checks
import vast.ContextHolder
import vast.DeviceInfo
import vast.DisplayInfo
import vast.HdmiAudioReceiver
import vast.NetworkInfoUtils
import vast.NetworkTimeouts
import vast.ObserverHelper
import vast.ScreenSize
import vast.SessionManager
import vast.SettingsObserver
import vast.StateMonitor
import vast.SystemProperties
import vast.UiModeHolder
import java.net.HttpURLConnection
import java.util.Locale
import javax.net.ssl.SSLContext

object SdkCore {
    private const val TAG = "BMAS"

    /**
     * appBundle is set before initialize returns, but aaid is set only inside the coroutine, so
     * reading it earlier throws.
     */
    private lateinit var appBundle: String
    private lateinit var aaid: String // Advertising Id | known as GAID for google
    private var limitedAdTracking: Boolean = false
    /**
     * Stays true until a successful init response supplies the server's value.
     */
    private var omsdkEnabled = true
    /**
     * Becomes true only after a 200 response whose config allows the SDK to continue, and goes
     * back to false in reportFailure.
     */
    private var sdkReady = false

    /** The SDK's server: the init call and the ad request. */
    var initUrl = "http://localhost:8080/mediation-adapter/init"
    var adServerUrl = "http://localhost:8080/vast/ad"

    /**
     * Readable from outside but set only by initialize; reading before then throws.
     */
    lateinit var adapterVersion: String
        private set
    lateinit var adapterName: String
        private set
    private lateinit var appName: String
    private lateinit var applicationContext: Context // Only populated if initialize is called.
    internal lateinit var device: DeviceInfo
        private set
    /**
     * Makes only the first initialize call read the debug system properties, so later calls keep
     * whatever log level is in effect.
     */
    private var debugLogConfigured: Boolean = false

    /**
     * Calls the listener on Main first, then marks the SDK not ready and resets all three timeouts
     * to 15,000 ms, which undoes values applied by an earlier successful init. Because the
     * callback runs first, isSdkReady called inside it still shows the previous state.
     */
    suspend fun reportFailure(
        listener: EltetorMobileAds.InitializationListener?,
        message: String,
    ) {
        withContext(Dispatchers.Main) {
            listener?.onInitializationComplete(
                EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE,
                message,
            )
        }
        sdkReady = false
        NetworkTimeouts.connectTimeoutMs = 15_000
        NetworkTimeouts.writeTimeoutMs = 15_000
        NetworkTimeouts.readTimeoutMs = 15_000
    }

    // -1 means no limit; 0 and values below -1 fall back to the default
    private fun Int.mapTimeout(): Int = when {
        this < -1 -> 15_000
        this == -1 -> Int.MAX_VALUE
        this == 0 -> 15_000
        else -> this
    }

    /**
     * Uses the PackageInfoFlags overload on API 33 and above, and the int-flag overload below
     * that. A null versionName returns an empty string; any exception is logged and also returns
     * an empty string.
     */
    fun getAppVersion(context: Context): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName,
                    PackageManager.PackageInfoFlags.of(0)).versionName ?: ""
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            }
        } catch (e: Throwable) {
            SdkLogger.error(TAG, ErrorMessage.COULD_NOT_GET_APP_VERSION.message, e)
            ""
        }
    }

    fun initialize(context: Context,
                   @Size(min = 36, max = 36) apiKey: String,
                   adapterVersion: String,
                   adapterName: String,
                   listener: EltetorMobileAds.InitializationListener?) {
        applicationContext = context.applicationContext
        appBundle = context.packageName
        NetworkInfoUtils.updateWebViewUserAgent(context)
        HttpClient.authToken = apiKey
        this.adapterVersion = adapterVersion
        this.adapterName = adapterName
        try {
            // If the label lookup fails, a warning is logged and the app name is left empty
            // instead of stopping init.
            appName = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (t: Throwable) {
            appName = ""
            SdkLogger.warn(TAG, "Couldn't read app name", t)
        }

        SdkLogger.initialize(applicationContext)
        // The verbose property is checked second, so when both properties are "1", VERBOSE is the
        // level that remains.
        if (!debugLogConfigured) {
            if (SystemProperties.getSystemProperty("bmas.debug") == "1") {
                SdkLogger.debug(TAG, "Sys Prop should log debug: true")
                SdkLogger.setLogLevel(Log.DEBUG)
            } else {
                SdkLogger.debug(TAG, "Sys Prop should log debug: false")
            }

            if (SystemProperties.getSystemProperty("bmas.verbose") == "1") {
                SdkLogger.debug(TAG, "Sys Prop should log verbose: true")
                SdkLogger.setLogLevel(Log.VERBOSE)
            } else {
                SdkLogger.debug(TAG, "Sys Prop should log verbose: false")
            }
            debugLogConfigured = true
        }

        SdkLogger.info(TAG, "Initializing EltetorMobileAds ${EltetorMobileAds.version} ...")
        listener?.onInitializationComplete(
            EltetorMobileAds.InitializationStatus.INITIALIZING,
            null
        )
        DownloadService.start(context,
            EltetorDownloadService::class.java
        )

        // Each call starts a new scope that is not tied to any lifecycle, so calling initialize
        // again runs the whole network init again.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A failure to install the security provider or set up TLS is only printed, and
                // init goes on with the device data.
                ProviderInstaller.installIfNeeded(context)
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val abis: Array<String> = Build.SUPPORTED_ABIS
            SdkLogger.debug(TAG, "ABIs: ${abis.joinToString()}")

            // aaid gets its value here, so getAaid and isLimitedAdTracking give meaningful results
            // only from this point on.
            aaid = getAdvertisingId()
            limitedAdTracking = aaid == "00000000-0000-0000-0000-000000000000"


            val sdkVersion = Build.VERSION.SDK_INT.toString()
            val language = Locale.getDefault().language
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Falls back to "Unknown" when the operator name is null.
            val carrier = telephonyManager.networkOperatorName ?: "Unknown"
            val networkType = NetworkInfoUtils.getNetworkType(context)

            // device is assigned here, so internal code that reads it before the coroutine reaches
            // this point throws.
            device = DeviceInfo(
                Build.MANUFACTURER,
                Build.MODEL,
                sdkVersion,
                language,
                carrier,
                networkType,
                NetworkInfoUtils.webViewUserAgent,
                aaid,
                ScreenSize.getCurrentHeight(),
                ScreenSize.getCurrentWidth()
            )

            val payload = AdapterInfo(
                adapterVersion = adapterVersion,
                adapterName = adapterName,
                appVersion = getAppVersion(context),
                appBundle = getAppBundle(),
                device = device
            )

            try {
                val (code, message, adConfig) = HttpClient.makePostRequest(
                    url = initUrl,
                    data = payload,
                    parser = AdConfigParser
                )

                // Success needs both HTTP 200 and canContinue == true; a 200 with a null config or
                // with canContinue false takes the failure branch.
                if (code == HttpURLConnection.HTTP_OK) {
                    if (adConfig?.canContinue == true) {
                        SdkLogger.info(TAG, "EltetorMobileAds successfully initialized")
                        sdkReady = true
                        // loadTimeout sets the connect timeout, maxTimeout the write timeout and
                        // readTimeout the read timeout, each passed through mapTimeout.
                        NetworkTimeouts.connectTimeoutMs = adConfig.loadTimeout.mapTimeout()
                        NetworkTimeouts.writeTimeoutMs = adConfig.maxTimeout.mapTimeout()
                        NetworkTimeouts.readTimeoutMs = adConfig.readTimeout.mapTimeout()
                        omsdkEnabled = adConfig.omsdkEnabled
                        SdkLogger.setDatadogMode(adConfig.datadogMode)

                        // Activation and the success callback run on the main thread.
                        withContext(Dispatchers.Main) {
                            if (omsdkEnabled) {
                                val state = Activation.state
                                val appContext = context.applicationContext.applicationContext
                                Checks.checkNotNull(appContext, "Application Context cannot be null")
                                // One-time activation of the tracking components
                                if (!state.isActivated) {
                                    state.isActivated = true
                                    val manager = SessionManager.getInstance()
                                    val helper = ObserverHelper()
                                    // A Handler with no arguments binds to the current thread's
                                    // looper, which is the main looper inside Dispatchers.Main.
                                    val handler = Handler()
                                    manager.observer = SettingsObserver(handler, appContext, helper, manager)
                                    AppStateTracker.instance.register(appContext)
                                    UiModeHolder.uiModeManager = appContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
                                    DisplayInfo.density = appContext.resources.displayMetrics.density
                                    DisplayInfo.windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

                                    appContext.registerReceiver(HdmiAudioReceiver(), IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))
                                    ContextHolder.instance.context = appContext.applicationContext
                                    val monitor = StateMonitor.instance
                                    // A second guard, separate from isActivated, so the state
                                    // monitor's tracker is registered and seeded only once.
                                    if (!monitor.isStarted) {
                                        monitor.tracker.register(appContext)
                                        val tracker = monitor.tracker
                                        tracker.listener = monitor
                                        tracker.update()
                                        // lastState is taken from the tracker after update(), so
                                        // later changes are compared against the state at startup.
                                        monitor.lastState = monitor.tracker.currentState
                                        monitor.isStarted = true
                                    }
                                }
                            }

                            // Runs whether or not OMSDK is enabled.
                            listener?.onInitializationComplete(
                                EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS,
                                null
                            )
                        }
                    } else {
                        val errorMessage = "Initialization failed. Response code: $code; Message: $message; CanContinue: ${adConfig?.canContinue}"
                        SdkCore.reportFailure(listener, errorMessage)
                        SdkLogger.info(TAG, errorMessage)
                    }
                } else {
                    val errorMessage = "Initialization failed. Response code: $code; Message: $message;"
                    SdkCore.reportFailure(listener, errorMessage)
                    // code / 100 keeps the hundreds digit: 302 gives 3 and logs a warning, while
                    // 404 gives 4, 500 gives 5 and 0 gives 0, and these log an error.
                    if (code / 100 !in 1..3) {
                        SdkLogger.error(TAG, errorMessage)
                    } else {
                        SdkLogger.warn(TAG, errorMessage)
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions from the request, from parsing and from the main-thread
                // activation block, and reports each of them as an init failure.
                val errorMessage = "Initialization failed: ${e.message}"
                SdkCore.reportFailure(listener, errorMessage)
                SdkLogger.error(TAG, errorMessage)
            }
        }
    }

    /**
     * Throws until the coroutine has read the advertising id.
     */
    fun getAaid(): String = aaid

    fun getAppBundle(): String = appBundle

    fun getApplicationContext(): Context = applicationContext

    fun isSdkReady() = sdkReady

    /**
     * False until the advertising id has been read; after that it depends only on the id returned.
     */
    fun isLimitedAdTracking() = limitedAdTracking

    fun isOmsdkEnabled() = omsdkEnabled

}
