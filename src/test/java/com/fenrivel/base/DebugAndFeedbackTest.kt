/*
 * Opens two screens straight from explicit intents instead of the launcher. On the debug screen
 * the test edits two addresses, and a second host started from the launcher must then find them in
 * the web UI's env.json. On the feedback screen the test fills in the form, which posts to a local
 * HTTP server before the app goes back to its initial activity.
 */
package com.fenrivel.base

import android.content.Intent
import android.view.View
import android.widget.EditText
import co.tamatem.vipbaloot.R
import com.fenrivel.base.activities.DebugViewActivity
import com.fenrivel.base.activities.UserFeedbackActivity
import com.fenrivel.utils.helpers.AppSettings
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetSocketAddress

/** The debug configuration screen and the user feedback screen, each opened from its intent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebugAndFeedbackTest {
    /**
     * A new host for each test, since JUnit makes a new instance per test.
     */
    private val host = AppHost()
    /**
     * Throws when the current activity lacks the id, failing the test at that step.
     */
    private fun <T : View> view(id: Int) = host.current.findViewById<T>(id)!!

    @Test
    fun debugScreenEditsAndAppliesTheAddressesThatTheNextStartUses() {
        host.launch(Intent(host.context, DebugViewActivity::class.java))
        view<View>(R.id.apiButton).performClick()
        // The value editor appears after the click, so the test waits for it.
        assertTrue(host.runUntil(2_000) { host.current.findViewById<View>(R.id.valueInput) != null })
        view<EditText>(R.id.valueInput).setText("http://localhost:9101/api")
        view<View>(R.id.saveButton).performClick()
        // After saving, the edited value shows in the screen's API field.
        assertTrue(host.runUntil(2_000) { host.current.findViewById<EditText>(R.id.apiInput)?.text.toString() == "http://localhost:9101/api" })
        view<EditText>(R.id.socketInput).setText("ws://localhost:9102")
        view<View>(R.id.applyButton).performClick()

        // A new host runs init, which sets the ready flag to false, so the start chain runs again
        // and writes env.json with the applied addresses.
        val start = AppHost().launch()
        assertTrue(start.runUntil(30_000) { start.current.javaClass.simpleName == "UIActivity" && start.loadedUrl() != null })
        // env.json lies in the folder of the loaded index.html.
        val env = File(start.loadedFolder(), "env.json").readText()
        assertTrue(env, env.contains("\"API_URL\": \"http://localhost:9101/api\"") && env.contains("\"SOCKET_URL\": \"ws://localhost:9102\""))
    }

    @Test
    fun feedbackNeedsACommentThenGoesToTheGameServerAndTheAppStartsAgain() {
        val received = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            synchronized(received) { received.add("${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}") }
            // -1 sends the 200 answer with no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            AppSettings.api = "http://127.0.0.1:${server.address.port}/api"
            host.launch(Intent(host.context, UserFeedbackActivity::class.java))
            view<EditText>(R.id.emailInput).setText("player@example.com")
            // An email alone leaves submit disabled; the comment is what enables it.
            assertFalse(view<View>(R.id.submitButton).isEnabled)
            view<EditText>(R.id.messageInput).setText("Cards froze")
            assertTrue(view<View>(R.id.submitButton).isEnabled)
            view<View>(R.id.submitButton).performClick()
            assertTrue(host.runUntil(10_000) { synchronized(received) { received.isNotEmpty() } && host.current.javaClass.simpleName == "InitialActivity" })
            // The body is form-encoded, with comment before email, and space and @
            // percent-encoded.
            assertEquals("/api/feedback comment=Cards%20froze&email=player%40example.com", received.single())
        } finally {
            server.stop(0)
        }
    }
}
