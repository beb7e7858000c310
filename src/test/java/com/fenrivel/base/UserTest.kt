/*
 * Robolectric tests that launch the app through AppHost, call its web UI plugin actions with JSON
 * argument arrays, and check what reaches the SDKs and an HTTP server on 127.0.0.1. The server
 * records each request as one line and answers 204. started() waits for the web UI to load, then
 * points AppSettings' API and collect URLs at the server. Tests then find requests by prefix with
 * request().
 */
package com.fenrivel.base

import android.content.Intent
import com.android.billingclient.api.FakeBilling
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.activities.CompanyLogoActivity
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppSettings
import com.fenrivel.utils.helpers.DateUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.helpshift.Core
import com.helpshift.support.Support
import com.sun.net.httpserver.HttpServer
import io.sentry.Sentry
import org.apache.cordova.PluginResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.GraphicsMode
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The user, helpShift and devLog actions, with the game server and DeltaDNA's collect server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserTest {

    /**
     * Filled on the server's thread and read on the test thread. Each entry holds the method, the
     * URI, the Authorization and Date header lists (null if absent) and the body, e.g. "POST
     * /api/push-token [jwt-1] null pushToken=...".
     */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Port 0 takes any free port. JUnit builds a new instance for each test, so each test gets its
     * own server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add("${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders["Authorization"]} ${exchange.requestHeaders["Date"]} ${exchange.requestBody.readBytes().decodeToString()}")
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Fails unless the web UI is shown and loaded within 30 s, and only then points both URLs at
     * this server.
     */
    private fun started(intent: Intent? = null) = AppHost().launch(intent).also { host ->
        assertTrue(host.runUntil(30_000) { host.current is UIActivity && host.loadedUrl() != null })
        AppSettings.api = "http://127.0.0.1:${server.address.port}/api"
        AppSettings.deltaCollect = "http://127.0.0.1:${server.address.port}/collect/"
    }

    /**
     * The first recorded request starting with, e.g., "POST /api/push-token", or null.
     */
    private fun request(start: String) = requests.firstOrNull { it.startsWith(start) }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun userIsStoredAndRegistersThePushTokenThenASubscriptionGoesToPlay() {
        // Lets the Adjust stub post an organic attribution, and the test expects an
        // adjustAttribution collect event. The property is cleared in finally so later launches
        // get none.
        System.setProperty("adjust.network", "organic")
        val host = try {
            // The _ddCampaign extra "42" is expected back as campaignId 42 of the
            // notificationOpened event.
            started(Intent(RuntimeEnvironment.getApplication(), CompanyLogoActivity::class.java).putExtra("_ddCampaign", "42"))
        } finally {
            System.clearProperty("adjust.network")
        }
        val user = """[{"api":"2.0","token":"jwt-1","userData":{"profile":{"id":"u1","username":"bob","isVip":false,"level":3,"device":"android","avatar":"","membershipLevel":0,"online":true},"analytics":{"userId":"a1","sessionId":"s1"},"settings":{"lang":"en","pushNotifications":true}}}]"""
        assertEquals(PluginResult.Status.OK.ordinal, host.call("user", user)!!.status)
        // Four requests: the push-token POST plus the three collect events checked below.
        assertTrue(host.runUntil(5_000) { requests.size >= 4 })

        assertEquals("u1", AppSettings.getUserId())
        assertEquals("u1", FirebaseCrashlytics.getInstance().userId)
        assertEquals("bob", Sentry.getContext().user.username)
        assertEquals("bob", Core.user.name)
        val token = FirebaseInstanceId.getInstance().token
        assertEquals(token, Core.deviceToken)
        // The JWT goes as the Authorization header, no Date header is sent, and the body carries
        // FirebaseInstanceId's token as pushToken.
        assertEquals("POST /api/push-token [jwt-1] null pushToken=$token", request("POST /api/push-token"))
        val events = requests.filter { it.startsWith("POST /collect/") }.map { JSONObject(it.substring(it.indexOf('{'))) }
        assertEquals(setOf("notificationServices", "notificationOpened", "adjustAttribution"), events.map { it.getString("eventName") }.toSet())
        assertEquals(42, events.first { it.getString("eventName") == "notificationOpened" }.getJSONObject("eventParams").getInt("campaignId"))
        assertEquals("a1", events.first().getString("userID"))

        // FakeBilling's lists are static and outlive a test, so they are emptied before the
        // catalogue is set.
        FakeBilling.reset()
        FakeBilling.products.add(ProductDetails("""{"productId":"vip","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"offer-1","offerTags":["vip_monthly"],"pricingPhases":[{"priceAmountMicros":990000,"formattedPrice":"$0.99","priceCurrencyCode":"USD"}]}]}"""))
        // The store's product id vip_monthly is the offer tag of catalogue product vip, not its
        // product id.
        host.call("store", """[{"action":"initialize","products":[{"id":"item-vip","product":{"id":"vip_monthly"},"type":"subs","group":"vip"}]}]""")
        // No payment is set in FakeBilling, so the stub's purchase sheet closes unpaid, and only
        // the launch is checked.
        host.call("store", """[{"action":"buy","storeId":"s1","itemId":"item-vip","productId":"vip_monthly","receiverId":"u1","type":"subs","group":"vip"}]""")
        assertEquals("u1", FakeBilling.launched.single().obfuscatedAccountId)
    }

    @Test
    fun malformedUserAnswersTheBridgesError() {
        // userData is a string where the user action expects an object.
        val result = started().call("user", """[{"api":"2.0","token":"jwt-2","userData":"bob"}]""")!!
        assertEquals(PluginResult.Status.ERROR.ordinal, result.status)
        // The message arrives JSON-encoded, quotes included.
        assertEquals("\"Some or all of the arguments failed to process properly!\"", result.message)
    }

    @Test
    fun helpShiftOpensSupportAndTheUnreadCountReachesTheWebUi() {
        val host = started()
        assertEquals(PluginResult.Status.OK.ordinal, host.call("helpShift", """[{"action":"showConversation"}]""")!!.status)
        assertEquals("conversation", Support.shown.last()[0])
        // Reads the activity's private appView and its native-to-JS queue by reflection, so the
        // test can pop the JavaScript the plugin sends to the web UI.
        val appView = org.apache.cordova.CordovaActivity::class.java.getDeclaredField("appView").apply { isAccessible = true }.get(host.current)
        val toWebUi = appView.javaClass.getDeclaredField("nativeToJsMessageQueue").apply { isAccessible = true }.get(appView) as org.apache.cordova.NativeToJsMessageQueue
        toWebUi.setBridgeMode(0)
        // Three unread messages for this one call, reset in finally so no later test sees them.
        Support.unreadCount = 3
        try {
            host.call("helpShift", """[{"action":"getUnreadMessagesCount"}]""")
        } finally {
            Support.unreadCount = 0
        }
        assertTrue(toWebUi.popAndEncodeAsJs().contains("""fireDocumentEvent('helpshiftUnreadMessagesCount',{"count":3})"""))

        val unknown = host.call("helpShift", """[{"action":"showTickets"}]""")!!
        assertEquals(PluginResult.Status.ERROR.ordinal, unknown.status)
        assertEquals("\"Received unknown action\"", unknown.message)
    }

    @Test
    fun devLogUploadsEachDaysLog() {
        val host = started()
        val today = DateUtil.getCurrentDate()
        assertEquals(PluginResult.Status.OK.ordinal, host.call("devLog", """["$today"]""")!!.status)
        assertTrue(host.runUntil(5_000) { request("POST /api/console-upload") != null })
        val upload = request("POST /api/console-upload")!!
        // The upload's Date header holds the requested day, shown as " [day] " after the
        // Authorization part, and its body holds a line of the log. The whole line is the failure
        // message.
        assertTrue(upload, upload.contains(" [$today] ") && upload.contains("Environment is ready!"))
    }
}
