/*
 * Runs the SDK end to end as one Robolectric test: each ad is loaded through AdSdkHost and may be
 * shown, and everything recorded is printed afterwards.
 */
package com.fenrivel.base

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of the ad SDK (README: "The ad SDK"): initializes it, then loads an
 * interstitial and a rewarded ad, and prints the listener calls and the requests the server got.
 * -Dads.server=URL: the SDK's server (default: a local one answering -Dads.vast=FILE of
 * src/test/resources/ads, inline.xml unless set); -Dads.kind=interstitial|rewarded: only that kind;
 * -Dads.show=true: then shows each ad (part 2: taps it, mutes, closes it) with a screenshot in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdSdkExample {
    @Test
    fun run() {
        val host = AdSdkHost(System.getProperty("ads.server"))
        System.getProperty("ads.vast")?.let { host.vast = it }
        println("INIT ${host.initialize()}")
        // Without ads.kind, both kinds are loaded, interstitial first.
        val kinds = System.getProperty("ads.kind")?.let { listOf(it) } ?: listOf("interstitial", "rewarded")
        val ads = kinds.map { host.load(it) }
        // Showing starts only after every load has finished, and each ad gets its own screenshot
        // named after its ad unit.
        if (System.getProperty("ads.show") == "true") ads.forEach { host.show(it, File("target/ad-screen-${it.adUnitId}.png")) }
        // A last second of looper time lets late callbacks and tracker requests land before
        // printing.
        host.runUntil(1_000) { false }
        host.calls.forEach { println("LISTENER $it") }
        host.requests.forEach { println("SERVER $it") }
    }
}
