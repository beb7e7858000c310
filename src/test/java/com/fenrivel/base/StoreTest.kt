/*
 * Exercises the plugin's store action against FakeBilling and a local HttpServer that each test
 * points AppSettings.api at. The server records every request as "METHOD URI BODY" in a queue for
 * later checks. For /purchase/initiate it answers either a transaction id or, when initiateStatus
 * is changed, that status with no body. start() starts the server, resets billing, adds the
 * coins_100 product, launches to the web UI, and only then sets the API address. answer() waits
 * for the next recorded answer, because store actions answer asynchronously.
 */
package com.fenrivel.base

import com.android.billingclient.api.FakeBilling
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.fenrivel.utils.helpers.AppSettings
import com.sun.net.httpserver.HttpServer
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

/** The store action through the plugin, with the app started from its launcher and the game server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreTest {

    /**
     * The handler runs on the server's thread, hence a concurrent queue; poll returns null when
     * the queue is empty.
     */
    private val requests = LinkedBlockingQueue<String>()
    private var initiateStatus = 200
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestMethod + " " + exchange.requestURI + " " + exchange.requestBody.readBytes().decodeToString())
            val initiate = exchange.requestURI.path.endsWith("/purchase/initiate")
            // Only an initiate answered with 200 carries a body, the transaction id tx-1.
            val body = if (initiate && initiateStatus == 200) """{"transactionId":"tx-1"}""".toByteArray() else ByteArray(0)
            // A length of -1 tells HttpServer that no response body follows, which is used for the
            // 204 case and for every other path.
            exchange.sendResponseHeaders(if (initiate) initiateStatus else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
    }
    private lateinit var host: AppHost

    @Before
    fun start() {
        server.start()
        FakeBilling.reset()
        // A priceAmountMicros of 4990000 is 4.99 USD, which the initiate request later shows as
        // price=4.99&currency=USD.
        FakeBilling.products.add(ProductDetails("""{"productId":"coins_100","type":"inapp","oneTimePurchaseOfferDetails":{"priceAmountMicros":4990000,"formattedPrice":"$4.99","priceCurrencyCode":"USD"}}"""))
        host = AppHost().launch()
        assertTrue(host.runUntil(30_000) { host.current is com.fenrivel.base.activities.UIActivity && host.loadedUrl() != null })
        // The address is set after the web UI loads, so the requests made by the tests' store
        // calls reach this server.
        AppSettings.api = "http://127.0.0.1:${server.address.port}/api"
    }

    @After
    fun stop() = server.stop(0)

    private fun answer(action: String, args: String): PluginResult {
        // The answer count is taken before the call, so the returned answer is the first one this
        // call produced, whether it answered at once or later.
        val before = host.answers.size
        host.call(action, args)
        assertTrue(host.runUntil(10_000) { host.answers.size > before })
        return host.answers[before]
    }

    /**
     * Maps the web UI's item-1 to the Play product coins_100.
     */
    private fun initialize() = answer("store", """[{"action":"initialize","products":[{"id":"item-1","product":{"id":"coins_100"},"type":"inapp"}]}]""")

    @Test
    fun initializeAnswersThePrices() {
        val result = initialize()
        assertEquals(PluginResult.Status.OK.ordinal, result.status)
        val price = JSONArray(result.message).getJSONObject(0)
        assertEquals("coins_100", price.getString("productId"))
        assertEquals("$4.99", price.getString("price"))
        assertEquals("USD", price.getString("currency"))
        // price_amount_micros is passed through unchanged from priceAmountMicros.
        assertEquals(4990000L, price.getLong("price_amount_micros"))
    }

    @Test
    fun paidItemIsValidatedByTheServerAndConsumed() {
        initialize()
        FakeBilling.payments["coins_100"] = Purchase("""{"orderId":"GPA.1","productId":"coins_100","purchaseToken":"token-1","obfuscatedAccountId":"tx-1"}""", "signature-1")
        val result = answer("store", """[{"action":"buy","storeId":"s1","itemId":"item-1","productId":"coins_100","receiverId":"u1"}]""")

        assertEquals(result.message, PluginResult.Status.OK.ordinal, result.status)
        // The order checked is: initiate first, then billing launched with tx-1 as the account id,
        // then a POST to validate whose body carries tx-1, and finally consumption, which leaves
        // owned empty.
        assertTrue(requests.poll().startsWith("GET /api/purchase/initiate?storeId=s1&itemId=item-1&receiverId=u1&price=4.99&currency=USD"))
        assertEquals("tx-1", FakeBilling.launched.single().obfuscatedAccountId)
        val validate = requests.poll()
        assertTrue(validate, validate.startsWith("POST /api/purchase/validate "))
        assertEquals("tx-1", JSONObject(validate.substringAfter("validate ")).getString("transactionId"))
        assertTrue(FakeBilling.owned.isEmpty())
    }

    @Test
    fun unpaidItemAnswersCancelledAndIsNotValidated() {
        initialize()
        // With no payment registered, buy answers an error with code 10 and never reaches
        // validate.
        val result = answer("store", """[{"action":"buy","storeId":"s1","itemId":"item-1","productId":"coins_100","receiverId":"u1"}]""")

        assertEquals(PluginResult.Status.ERROR.ordinal, result.status)
        assertEquals(10, JSONObject(result.message).getInt("code"))
        assertTrue(requests.none { it.contains("/purchase/validate") })
    }

    @Test
    fun initiateAnsweredWithoutContentAnswersFailedToInitiate() {
        initialize()
        // A 204 with no transaction id makes buy answer an error with code 4 before billing is
        // launched.
        initiateStatus = 204
        val result = answer("store", """[{"action":"buy","storeId":"s1","itemId":"item-1","productId":"coins_100","receiverId":"u1"}]""")

        assertEquals(PluginResult.Status.ERROR.ordinal, result.status)
        assertEquals(4, JSONObject(result.message).getInt("code"))
        assertTrue(FakeBilling.launched.isEmpty())
    }

    @Test
    fun unfinishedPurchaseIsCompletedThroughTheServer() {
        initialize()
        FakeBilling.owned.add(Purchase("""{"orderId":"GPA.2","productId":"coins_100","purchaseToken":"token-2","obfuscatedAccountId":"tx-2"}""", "signature-2"))
        val before = host.answers.size
        // finishedTransactions gives no immediate answer. It shows an alert, and pressing its
        // button validates tx-2 through the server, consumes the purchase, and only then answers
        // OK.
        assertEquals(null, host.call("store", """[{"action":"finishedTransactions"}]"""))
        assertTrue(host.runUntil(5_000) { host.alert() != null })
        host.alert()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.runUntil(10_000) { host.answers.size > before })

        assertEquals(PluginResult.Status.OK.ordinal, host.answers[before].status)
        assertEquals("tx-2", JSONObject(requests.first { it.contains("/purchase/validate") }.substringAfter("validate ")).getString("transactionId"))
        assertTrue(FakeBilling.owned.isEmpty())
    }

    @Test
    fun activeSubscriptionsListsTheOwnedOnes() {
        FakeBilling.products.add(ProductDetails("""{"productId":"vip","type":"subs"}"""))
        FakeBilling.owned.add(Purchase("""{"productId":"vip","purchaseToken":"token-3","obfuscatedAccountId":"u1","obfuscatedProfileId":"plan-hash","acknowledged":true}""", "signature-3"))
        initialize()
        val result = answer("store", """[{"action":"activeSubscriptions"}]""")

        assertEquals(PluginResult.Status.OK.ordinal, result.status)
        val subscription = JSONArray(result.message).getJSONObject(0)
        assertEquals("plan-hash", subscription.getString("productId"))
        assertEquals("u1", subscription.getString("userId"))
        assertTrue(subscription.getBoolean("isAcknowledged"))
        assertEquals("vip", subscription.getString("group"))
    }
}
