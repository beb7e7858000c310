/*
 * Starts the app from its launcher as a device would and prints each step on a line starting with
 * "START". It is meant to be read, not to assert anything, and the system properties listed in the
 * class comment shape the run. The order of steps is: launch, screenshot the first screen, answer
 * an offline alert once back online, then wait until the start settles. After that it may press a
 * remaining alert, prints what was opened outside the app along with the loaded URL and env.json,
 * replays any start.calls bridge calls, and screenshots the final screen. seen counts the reached
 * activities already printed, so each one is printed once.
 */
package com.fenrivel.base

import android.content.Intent
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.activities.UIActivity
import org.apache.cordova.PluginResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Starts the app as a device would and reports what it did (README: "Start the app").
 * -Dstart.offline=true starts without a network, answers the alert's Retry once online.
 * -Dstart.link=URI launches with that link as the intent's data (as a tapped link does).
 * -Dstart.press=true presses the button of an alert still showing at the end, then runs on.
 * -Dstart.api=URL points the game server's address (AppSettings.api) at URL before the start.
 * -Dstart.grant=true answers the app's permission requests as a user allowing them does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {

    @Test
    fun start() {
        // Robolectric's log goes to stdout so the app's own log lines interleave with the START
        // lines.
        ShadowLog.stream = System.out
        val host = AppHost()
        // This is set before launch so that permission requests made during the start are
        // answered.
        host.grantPermissions = System.getProperty("start.grant") == "true"
        // The API address is set before launch, so the start already uses it.
        System.getProperty("start.api")?.let { com.fenrivel.utils.helpers.AppSettings.api = it }
        val offline = System.getProperty("start.offline") == "true"
        if (offline) host.setOnline(false)
        val link = System.getProperty("start.link")
        // Without start.link the argument is null. With it, the launcher intent for the app's own
        // package carries the link as data, as a tapped link would.
        host.launch(link?.let { host.context.packageManager.getLaunchIntentForPackage(host.context.packageName)!!.setData(android.net.Uri.parse(it)) })
        println("START reached ${host.current.javaClass.name}")
        // Half a second of looper time lets the first screen draw before the screenshot.
        host.runUntil(500) { false }
        host.screenshot(File("target/start-first-screen.png"))
        var retried: android.app.AlertDialog? = null
        if (offline) {
            host.runUntil(10_000) { host.alert() != null }
            val alert = host.alert()
            println("START alert: ${alert?.let { org.robolectric.Shadows.shadowOf(it).title }}")
            host.setOnline(true)
            alert?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.performClick()
            println("START pressed Retry, now online")
            // The answered alert is remembered so that settled does not stop on it again.
            retried = alert
        }
        // seen starts at 1 because the first reached activity was printed right after launch.
        var seen = 1
        // Settled: the web UI loaded, or an alert (other than one already answered) waits for the user.
        val settled = { maxMillis: Long, answered: android.app.AlertDialog? ->
            host.runUntil(maxMillis) {
                while (seen < host.reached.size) println("START reached ${host.reached[seen++].javaClass.name}")
                // && binds tighter than ||, so this reads: the web UI has loaded, or an alert
                // other than the answered one is showing.
                host.current.javaClass.simpleName == "UIActivity" && host.loadedUrl() != null || host.alert().let { it != null && it !== answered }
            }
        }
        settled(60_000, retried)
        host.alert()?.let { alert ->
            println("START alert showing: ${org.robolectric.Shadows.shadowOf(alert).title}")
            if (System.getProperty("start.press") == "true") {
                val button = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                button.performClick()
                println("START pressed ${button.text}")
                // The short run after the press lets a follow-up alert appear; only an alert
                // different from the pressed one is printed.
                settled(500, alert)
                host.alert()?.takeIf { it !== alert }?.let { println("START alert showing: ${org.robolectric.Shadows.shadowOf(it).title}") }
            }
        }
        host.outside.forEach { println("START asked the system to open ${it.action} ${it.dataString}") }
        println("START final screen ${host.current.javaClass.name}, web view loaded ${host.loadedUrl()}")
        host.loadedUrl()?.let { println("START env.json beside it: " + File(host.loadedFolder(), "env.json").readText()) }
        // -Dstart.calls='action=[args];action=[args]': the web UI's bridge calls, in order
        System.getProperty("start.calls")?.split(";")?.filter { it.isNotBlank() }?.forEach { call ->
            host.runUntil(60_000) { host.reached.any { it is UIActivity && !it.isFinishing } }
            // In "action=[args]", the text before the first "=" is the action. Without an "=", the
            // args default to "[]".
            val action = call.substringBefore("=").trim()
            val opened = host.outside.size
            val answered = host.answers.size
            val result = host.call(action, call.substringAfter("=", "[]"))
            println("START call $action ${call.substringAfter("=", "[]")} -> " +
                    (result?.let { "${PluginResult.StatusMessages[it.status]}: ${it.message}" } ?: "no answer"))
            host.runUntil(1_000) { false }
            // A null result means the answer comes later, so this waits up to ten seconds for a
            // new entry in answers.
            if (result == null) host.runUntil(10_000) { host.answers.size > answered }
            // The drop skips the answers that existed before the call. When the call answered at
            // once, that answer is also recorded in answers, so one more entry is skipped.
            host.answers.drop(answered + if (result == null) 0 else 1)
                .forEach { println("START   later answer ${PluginResult.StatusMessages[it.status]}: ${it.message}") }
            // Counts the Lottie views that share the web view's parent, meaning splash animations
            // still over it; the count is null when there is no web view or parent.
            val overlay = (host.webView()?.parent as? ViewGroup)?.let { parent -> (0 until parent.childCount).count { parent.getChildAt(it) is LottieAnimationView } }
            println("START   screen ${host.current.javaClass.simpleName}${if (host.current.isFinishing) " (finishing)" else ""}, " +
                    "requested orientation ${host.current.requestedOrientation}, splash animations over the web view: $overlay")
            // Only intents opened by this call are printed. Their text falls back from the data to
            // EXTRA_TEXT, and then to the EXTRA_TEXT of an intent wrapped in EXTRA_INTENT, as a
            // chooser carries it.
            host.outside.drop(opened).forEach { println("START   asked the system to open ${it.action} ${it.`package` ?: ""} ${it.type ?: ""} " +
                    (it.dataString ?: it.getStringExtra(Intent.EXTRA_TEXT) ?: it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))) }
        }
        // The path is relative to the working directory the tests run in.
        val shot = File("target/start-screen.png")
        host.screenshot(shot)
        println("START screenshot ${shot.absolutePath}")
    }
}
