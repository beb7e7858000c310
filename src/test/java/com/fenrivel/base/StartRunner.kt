package com.fenrivel.base

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Starts the app as a device would and reports what it did (README: "Start the app").
 * -Dstart.offline=true starts without a network, answers the alert's Retry once online.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val host = AppHost()
        val offline = System.getProperty("start.offline") == "true"
        if (offline) host.setOnline(false)
        host.launch()
        println("START reached ${host.current.javaClass.name}")
        host.runUntil(500) { false }
        host.screenshot(File("target/start-first-screen.png"))
        if (offline) {
            host.runUntil(10_000) { host.alert() != null }
            val alert = host.alert()
            println("START alert: ${alert?.let { org.robolectric.Shadows.shadowOf(it).title }}")
            host.setOnline(true)
            alert?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.performClick()
            println("START pressed Retry, now online")
        }
        var seen = 1
        host.runUntil(60_000) {
            while (seen < host.reached.size) println("START reached ${host.reached[seen++].javaClass.name}")
            host.current.javaClass.simpleName == "UIActivity" && host.loadedUrl() != null
        }
        println("START final screen ${host.current.javaClass.name}, web view loaded ${host.loadedUrl()}")
        host.loadedUrl()?.let { url -> println("START env.json beside it: " + File(File(url.removePrefix("file://")).parentFile, "env.json").readText()) }
        val shot = File("target/start-screen.png")
        host.screenshot(shot)
        println("START screenshot ${shot.absolutePath}")
    }
}
