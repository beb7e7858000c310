/*
 * Drives the SDK inside Robolectric's simulated device. The constructor prepares the network, the
 * volume and the SDK endpoints; each step (initialize, load, show) then starts SDK work and pumps
 * the main looper with runUntil until a recorded callback shows the step is done. Listener calls
 * and server requests land in thread-safe lists for the caller to read. runUntil creates the
 * services the SDK starts as they are needed, and a companion map keeps them across hosts, so each
 * new host first destroys the ones left by the host before it.
 */
package com.fenrivel.base

import android.app.Activity
import android.app.Service
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.EltetorAdImpl
import com.eltetor.mobileadssdk.common.VpaidJsInterface
import com.eltetor.mobileadssdk.internal.SdkCore
import com.eltetor.mobileadssdk.internal.VpaidWebView
import com.sun.net.httpserver.HttpServer
import listener.rewarded.RewardAdListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import vast.AdCache
import vast.AdState
import vast.ClickableAdView
import vast.CloseButtonView
import vast.MuteButton
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The ad SDK's host under Robolectric: the app that initializes the SDK and loads its ads, with
 * the system's part (the looper and its timers, the services and activities the SDK starts).
 * Without a server address it starts a local server for the SDK's servers: init, the ad request
 * (answering the VAST document named by vast), the VAST documents, media and trackers of
 * src/test/resources/ads (BASE in them is the server's address); requests are recorded.
 */
class AdSdkHost(serverAddress: String? = null) {
    val context: Context = RuntimeEnvironment.getApplication()
    /** The host app's activity: the ads' context, from which their screen starts. */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Filled from the server's handler thread, hence a copy-on-write list; each entry holds the
     * method, the path and any body.
     */
    val requests = CopyOnWriteArrayList<String>()
    /**
     * Listener calls and the host's own notes, in order; each step finds its result by scanning
     * only the entries added after it began.
     */
    val calls = CopyOnWriteArrayList<String>()
    /**
     * The init endpoint's reply; change it before initialize to give the SDK another answer.
     */
    var initAnswer = """{"can_continue":true,"datadog":2,"timeouts":{"load":3000,"read":-1,"max":0},"omsdk":true}"""
    /**
     * The file in the ads resources that the ad request points the SDK to.
     */
    var vast = "inline.xml"
    /**
     * Declared before the init block, which reads it, so a local server is already running when
     * the SDK URLs are set.
     */
    val base: String = serverAddress ?: startServer()

    companion object {
        /** The services started, kept for the process as the SDK's own objects are. */
        private val services = mutableMapOf<String, ServiceController<out Service>>()
    }

    init {
        // A new host: the services of the one before end
        services.values.forEach { it.destroy() }
        // Cleared so that startService builds fresh controllers for this host.
        services.clear()
        logging.SdkLogger.setLogLevel(android.util.Log.DEBUG)
        // An online, validated network: what the download manager's requirements ask
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The device's sound is on
        context.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // Both endpoints point at base, so when no address is given every SDK call reaches the
        // local server below.
        SdkCore.initUrl = "$base/mediation-adapter/init"
        SdkCore.adServerUrl = "$base/vast/ad"
    }

    private fun startServer(): String {
        // Port 0 lets the system pick a free port, which is then read back for the address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val address = "http://localhost:${server.address.port}"
        // inline.xml only locates the resources folder; every file served comes from that folder.
        val folder = File(javaClass.getResource("/ads/inline.xml")!!.toURI()).parentFile
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.toString()
            val body = exchange.requestBody.readBytes().decodeToString()
            requests += "${exchange.requestMethod} $path" + if (body.isEmpty()) "" else " $body"
            // Only the last path segment, without the query, names the file:
            // "/vast/inline.xml?x=1" reads inline.xml.
            val file = File(folder, path.substringAfterLast('/').substringBefore('?'))
            // Order matters: the init and ad paths are answered before any file lookup, and XML is
            // read as text so that BASE can be replaced by the server address.
            val answer = when {
                path == "/mediation-adapter/init" -> initAnswer.encodeToByteArray()
                path == "/vast/ad" -> """{"vast_url":"$address/vast/$vast"}""".encodeToByteArray()
                file.name.endsWith(".xml") -> file.readText().replace("BASE", address).encodeToByteArray()
                file.isFile -> file.readBytes()
                else -> ByteArray(0)
            }
            // An existing but empty file gets 204; an unknown path gets 200 with length -1, which
            // HttpServer takes as no body.
            exchange.sendResponseHeaders(if (answer.isEmpty() && file.isFile) 204 else 200, if (answer.isEmpty()) -1 else answer.size.toLong())
            if (answer.isNotEmpty()) exchange.responseBody.use { it.write(answer) }
            exchange.close()
        }
        server.start()
        return address
    }

    /** Runs the main looper and its timers for up to maxMillis, until done() holds; true when it did. */
    fun runUntil(maxMillis: Long, done: () -> Boolean): Boolean {
        // elapsed counts simulated looper time at 20 ms per turn, while each turn also sleeps 5 ms
        // of real time for other threads such as the server's, so 10_000 means 500 turns.
        var elapsed = 0L
        while (!done()) {
            if (elapsed >= maxMillis) return false
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            elapsed += 20
            // At most one newly started service runs per turn, through startService below.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let { startService(it) }
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun startService(intent: Intent) {
        val name = intent.component!!.className
        // One controller per service class, created once, so later starts reach the same service
        // instance.
        val controller = services.getOrPut(name) {
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
        }
        // services.size serves as the start id.
        controller.get().onStartCommand(intent, 0, services.size)
    }

    fun initialize(): String? {
        var status: String? = null
        EltetorMobileAds.initializeWithCallback(context, "0123456789abcdef0123456789abcdef0123", "1.0.0", "example") { s, message ->
            calls += "onInitializationComplete($s, $message)"
            // Only a final status ends the wait; the INITIALIZING callback is recorded but keeps
            // the wait going.
            if (s != EltetorMobileAds.InitializationStatus.INITIALIZING) status = s.name
        }
        // Returns null when no final status arrives within 10 s of looper time.
        runUntil(10_000) { status != null }
        return status
    }

    /** A loaded (or failed) ad of the kind: interstitial or rewarded. */
    internal fun load(kind: String): EltetorAdImpl {
        // Any kind other than "rewarded" loads an interstitial.
        val type = if (kind == "rewarded") AdSlot.AdType.REWARDED else AdSlot.AdType.INTERSTITIAL
        val ad = EltetorAdImpl("$kind-unit", activity, type)
        ad.adListener = listener
        // Starting the search here skips the calls from earlier loads.
        val before = calls.size
        ad.load()
        val done = { calls.drop(before).any { it.startsWith("onAdLoad") } }
        // The wait also stops once a VPAID web view is cached, because such an ad cannot finish
        // loading without the page events below.
        runUntil(15_000) { done() || vpaidView(ad) != null }
        // A VPAID ad loads when its page says so: the page's part (Robolectric's WebView runs no script)
        vpaidView(ad)?.let { if (!done()) vpaidPage(it).apply { onHandshakeVersion("2.0"); onAdLoaded() } }
        runUntil(15_000, done)
        return ad
    }

    internal fun vpaidView(ad: EltetorAdImpl) = synchronized(AdCache.adCache) {
        (AdCache.adCache[ad.adUnitId]?.lastOrNull()?.adData as AdState?)?.vpaid?.webView
    }

    /** The player page finished loading: the SDK asks it to load the creative; its bridge to the SDK. */
    internal fun vpaidPage(view: VpaidWebView): VpaidJsInterface {
        shadowOf(view).webViewClient.onPageFinished(view, view.baseUrl)
        // Records the URL the page last loaded, which shows what the SDK asked it to load.
        calls += "page: ${shadowOf(view).lastLoadedUrl}"
        return shadowOf(view).getJavascriptInterface("VpaidJsInterface") as VpaidJsInterface
    }

    /**
     * Shows the loaded ad and plays the user's part: a tap on the ad and a mute toggle while it
     * plays, then the close once it allows it. A video plays in the SDK's player (Robolectric has
     * no decoder, so its media is an A-law WAV whose track nothing renders: the player's clock runs
     * to its 10 s); a VPAID ad's page events are called as the page would.
     */
    internal fun show(ad: EltetorAdImpl, screenshot: File) {
        // Taken before show so that the VPAID branch below uses the view that was loaded.
        val web = vpaidView(ad)
        val before = calls.size
        ad.show()
        var screen: Activity? = null
        runUntil(3_000) {
            // The intent the host activity started is turned into a real FullscreenAdActivity, the
            // SDK's ad screen.
            shadowOf(activity).nextStartedActivity?.let { screen = Robolectric.buildActivity(FullscreenAdActivity::class.java, it).setup().get() }
            screen != null
        }
        // The view list is taken once, so views added to the screen later are not searched below.
        val views = all(screen!!.window.decorView)
        // The companion's page finished loading (Robolectric's WebView loads nothing)
        views.filterIsInstance<ClickableAdView>().filter { it !== web }.forEach { shadowOf(it).webViewClient.onPageFinished(it, null) }
        val played = { calls.drop(before).any { it.startsWith("onAdVideoCompleted") } }
        if (web != null) {
            val page = shadowOf(web).getJavascriptInterface("VpaidJsInterface") as VpaidJsInterface
            calls += "page: ${shadowOf(web).lastLoadedUrl}"
            // The VPAID events follow the order of a playing creative, with a 15 s duration, and
            // end in onAdVideoComplete, which played waits for.
            page.apply { onAdStarted(); onAdImpression(); onAdVideoStart(); onAdDurationChange(15); onAdVideoFirstQuartile(); onAdVideoMidpoint() }
            page.onAdClickThru(null, null, true)
            page.onAdVolumeChange(0)
            page.apply { onAdVideoThirdQuartile(); onAdVideoComplete() }
        } else {
            runUntil(5_000) { calls.drop(before).any { it.startsWith("onAdVideoStarted") } }
            val player = views.first { it is PlayerView }
            val time = SystemClock.uptimeMillis()
            // A down and an up 50 ms apart at (100, 100) make one tap on the player.
            player.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            player.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
            views.first { it is MuteButton }.performClick()
            // One second of looper time lets the tap and the mute settle before the screenshot.
            runUntil(1_000) { false }
            screenshot(screen!!.window.decorView, 1080, 1920, screenshot)
        }
        runUntil(15_000, played)
        // Any activity started from the ad screen, such as a click-through, is recorded with its
        // action and URL.
        shadowOf(screen).nextStartedActivity?.let { calls += "opened: ${it.action} ${it.dataString}" }
        if (web != null) screenshot(screen!!.window.decorView, 1080, 1920, screenshot)
        views.first { it is CloseButtonView }.performClick()
        // isFinishing turns true once the screen calls finish, which shows the close was handled.
        runUntil(2_000) { screen!!.isFinishing }
        calls += "screen finishing: ${screen!!.isFinishing}"
    }

    /**
     * Lists the view and all its descendants depth-first, each parent before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * One listener serves both kinds and records every call as text, with its arguments, into
     * calls.
     */
    private val listener = object : RewardAdListener {
        override fun onAdLoaded(adUnitId: String) { calls += "onAdLoaded($adUnitId)" }
        override fun onAdLoadFailed(adUnitId: String, message: String?) { calls += "onAdLoadFailed($adUnitId, $message)" }
        override fun onAdShowFailed(adUnitId: String, message: String?) { calls += "onAdShowFailed($adUnitId, $message)" }
        override fun onAdOpened(adUnitId: String) { calls += "onAdOpened($adUnitId)" }
        override fun onAdImpression(adUnitId: String) { calls += "onAdImpression($adUnitId)" }
        override fun onAdVideoStarted(adUnitId: String) { calls += "onAdVideoStarted($adUnitId)" }
        override fun onAdClicked(adUnitId: String) { calls += "onAdClicked($adUnitId)" }
        override fun onAdVideoCompleted(adUnitId: String) { calls += "onAdVideoCompleted($adUnitId)" }
        override fun onAdClosed(adUnitId: String) { calls += "onAdClosed($adUnitId)" }
        override fun onUserRewarded(adUnitId: String) { calls += "onUserRewarded($adUnitId)" }
    }
}
