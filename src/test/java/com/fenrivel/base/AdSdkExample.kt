package com.fenrivel.base

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of the ad SDK (README: "The ad SDK"): initializes it, then loads an
 * interstitial and a rewarded ad, and prints the listener calls and the requests the server got.
 * -Dads.server=URL: the SDK's server (default: a local one answering -Dads.vast=FILE of
 * src/test/resources/ads, inline.xml unless set); -Dads.kind=interstitial|rewarded: only that kind.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdSdkExample {
    @Test
    fun run() {
        val host = AdSdkHost(System.getProperty("ads.server"))
        System.getProperty("ads.vast")?.let { host.vast = it }
        println("INIT ${host.initialize()}")
        val kinds = System.getProperty("ads.kind")?.let { listOf(it) } ?: listOf("interstitial", "rewarded")
        kinds.forEach { host.load(it) }
        host.runUntil(1_000) { false }
        host.calls.forEach { println("LISTENER $it") }
        host.requests.forEach { println("SERVER $it") }
    }
}
