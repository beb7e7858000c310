/*
 * Calls the plugin's facebook, google, twitter, gameCenter and logout actions through an AppHost
 * whose app has reached UIActivity with a page loaded. The account each network signs in with
 * comes from a system property read at sign-in, so signOut() clears them after each test and each
 * test sees only the accounts it set. answer() requires an OK result and parses its message as
 * JSON. Facebook's graph requests go to a local HttpServer whose address is passed in through
 * facebook.graph.
 */
package com.fenrivel.base

import com.fenrivel.base.activities.UIActivity
import com.sun.net.httpserver.HttpServer
import org.apache.cordova.PluginResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.InetSocketAddress

/** The social actions through the plugin, signing in through the sign-in stand-ins' screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialTest {

    /**
     * Being lazy, this runs the whole start chain only in tests that use host, and once per test,
     * since JUnit builds a new instance for each test method. The nested assertion fails on first
     * use if the web UI never loads.
     */
    private val host by lazy { AppHost().launch().also { assertTrue(it.runUntil(30_000) { it.current is UIActivity && it.loadedUrl() != null }) } }

    private fun answer(action: String, args: String): JSONObject {
        // A null result means the action gave no immediate answer, which fails here; every action
        // called through answer() must answer at once.
        val result = host.call(action, args)!!
        // The message is used as the failure text, so an error answer shows its reason.
        assertEquals(result.message, PluginResult.Status.OK.ordinal, result.status)
        return JSONObject(result.message)
    }

    @After
    fun signOut() {
        listOf("facebook.user", "facebook.graph", "google.user", "twitter.user").forEach { System.clearProperty(it) }
    }

    @Test
    fun facebookLoginThenStatusAndGraphGetCarryTheToken() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val asked = mutableListOf<String>()
        server.createContext("/me/friends") { exchange ->
            asked.add(exchange.requestURI.query)
            val body = """{"data":[{"id":"7"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            System.setProperty("facebook.user", "1001")
            System.setProperty("facebook.graph", "http://127.0.0.1:${server.address.port}")
            // Login answers with an authResponse whose userID comes from facebook.user and whose
            // grantedScopes echoes the requested permissions.
            val login = answer("facebook", """[{"action":"login","data":{"permissions":["email"]}}]""").getJSONObject("authResponse")
            assertEquals("1001", login.getString("userID"))
            assertEquals("email", login.getString("grantedScopes"))
            // getLoginStatus must return the same authResponse as the login, compared as JSON
            // text.
            assertEquals(login.toString(), answer("facebook", """[{"action":"getLoginStatus"}]""").getJSONObject("authResponse").toString())

            val friends = answer("facebook", """[{"action":"api","data":{"method":"get","path":"me/friends","params":{"limit":"5"}}}]""")
            assertEquals("7", friends.getJSONArray("data").getJSONObject(0).getString("id"))
            // Exactly one request is expected: the caller's limit=5 comes first, and access_token
            // with the login's token is appended after it.
            assertEquals(listOf("limit=5&access_token=" + login.getString("accessToken")), asked)
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun googleLoginAnswersTheAccountAndKeepsItsId() {
        System.setProperty("google.user", "118200431")
        // The same Google id is answered as googleId at login and as userId by getId.
        assertEquals("118200431", answer("google", """[{"action":"login"}]""").getString("googleId"))
        assertEquals("118200431", answer("google", """[{"action":"getId"}]""").getString("userId"))
    }

    @Test
    fun twitterLoginAnswersTheUser() {
        // The property holds the id and the name separated by a colon; the answer splits them into
        // twitterUserId and twitterUserName.
        System.setProperty("twitter.user", "783214:jane")
        val user = answer("twitter", """[{"action":"login"}]""")
        assertEquals("783214", user.getString("twitterUserId"))
        assertEquals("jane", user.getString("twitterUserName"))
    }

    @Test
    fun gameCenterLeaderboardOpensPlayGames() {
        // The action answers OK at once, but the Play Games intent appears in outside only after
        // the looper runs, hence the wait.
        assertEquals(PluginResult.Status.OK.ordinal, host.call("gameCenter", """[{"action":"leaderboard"}]""")!!.status)
        assertTrue(host.runUntil(1_000) { host.outside.isNotEmpty() })
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", host.outside.last().action)
    }

    @Test
    fun logoutSignsOutOfFacebookGoogleAndSupport() {
        System.setProperty("facebook.user", "1001")
        System.setProperty("google.user", "118200431")
        answer("facebook", """[{"action":"login","data":{"permissions":["email"]}}]""")
        answer("google", """[{"action":"login"}]""")
        // Helpshift is signed in directly, so logout's effect on it can be checked below.
        com.helpshift.Core.login(com.helpshift.HelpshiftUser.Builder("u1", null).build())
        assertEquals(PluginResult.Status.OK.ordinal, host.call("logout", "[]")!!.status)

        assertEquals("unknown", answer("facebook", """[{"action":"getLoginStatus"}]""").getString("status"))
        // After logout, getId answers ERROR because no Google account remains signed in.
        assertEquals(PluginResult.Status.ERROR.ordinal, host.call("google", """[{"action":"getId"}]""")!!.status)
        assertEquals(null, com.helpshift.Core.user)
    }
}
