/*
 * Drives the ad SDK through a local host in three steps: initializing against the server, loading
 * ads (a video whose media is fetched, then a broken document), and showing an interactive ad full
 * screen. Each test builds its own AdSdkHost and calls initialize() before any load. The host
 * records the server's requests and the listener's calls as strings, and the assertions match
 * against those strings. Trackers and background threads finish after the SDK's calls return, so
 * those checks go through runUntil with a time limit instead of asserting at once.
 */
package com.fenrivel.base

import android.content.Intent
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import vast.NetworkTimeouts

/** The ad SDK's jobs through its own calls, against a local server (AdSdkHost). */
@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    @Test
    fun initializeAppliesTheServersTimeoutsAndARefusalFails() {
        val host = AdSdkHost()
        assertEquals("INITIALIZED_SUCCESS", host.initialize())
        // NetworkTimeouts is shared global state, checked right after initialize() returned, in
        // connect, read, write order.
        assertEquals(listOf(3000, Int.MAX_VALUE, 15_000), NetworkTimeouts.run { listOf(connectTimeoutMs, readTimeoutMs, writeTimeoutMs) })
        assertTrue(host.requests[0].startsWith("POST /mediation-adapter/init {\"adapter_version\":\"1.0.0\",\"adapter_name\":\"example\""))

        // The answer is swapped on the same host, so the same initialize() call runs a second time
        // and now reports failure for a refusal.
        host.initAnswer = """{"can_continue":false}"""
        assertEquals("INITIALIZED_FAILURE", host.initialize())
    }

    @Test
    fun aVideoAdLoadsWithItsVideoCachedAndABrokenDocumentFiresItsErrorTracker() {
        val host = AdSdkHost()
        host.initialize()
        // Counts live threads by name; comparing with the count taken before the load keeps
        // threads left by other tests out of the check.
        val preloadingThreads = { Thread.getAllStackTraces().keys.count { it.name == "VideoPreloadingThread" } }
        val threadsBefore = preloadingThreads()
        host.load("interstitial")
        assertTrue(host.calls.contains("onAdLoaded(interstitial-unit)"))
        assertTrue(host.requests.contains("GET /media/ad.wav"))
        // The video's preloading thread ends with the load
        assertTrue(host.runUntil(1_000) { preloadingThreads() == threadsBefore })

        // Only the next load sees the new document. Its error tracker request goes out after the
        // failure, so it is awaited rather than asserted at once.
        host.vast = "broken.xml"
        host.load("rewarded")
        assertTrue(host.runUntil(2_000) { host.requests.contains("GET /track/error?code=101") })
        // The failure must be the latest listener call; only the start of its message is matched.
        assertTrue(host.calls.last().startsWith("onAdLoadFailed(rewarded-unit, VAST XML doesn't contain any <Ad> tags"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVpaidAdShowsFullScreenWithItsTrackersListenerCallsAndClickThrough() {
        val host = AdSdkHost()
        host.initialize()
        host.vast = "vpaid.xml"
        val ad = host.load("rewarded")
        host.show(ad, File("target/ad-screen-test.png"))
        assertTrue(host.calls.containsAll(listOf("onAdImpression(rewarded-unit)", "onAdVideoStarted(rewarded-unit)", "onAdClicked(rewarded-unit)",
            "onAdVideoCompleted(rewarded-unit)", "onUserRewarded(rewarded-unit)", "onAdClosed(rewarded-unit)", "screen finishing: true",
            "page: javascript:startAd();", "opened: android.intent.action.VIEW ${host.base}/landing")))
        // The trackers' requests go out on other threads: the last may still be on its way
        assertTrue(host.runUntil(2_000) { host.requests.containsAll(listOf("GET /track/impression", "GET /track/start", "GET /track/firstQuartile",
            "GET /track/click", "GET /track/complete", "GET /track/close")) })

        // The screen started again for the shown ad (as the system restores it) finds no ad and ends
        val again = Robolectric.buildActivity(FullscreenAdActivity::class.java, Intent(host.context, FullscreenAdActivity::class.java)
            .putExtra("AD_IDENTIFIER", ad.adId).putExtra("UNIT_ID", ad.adUnitId)).setup().get()
        // The activity is rebuilt with the shown ad's id and unit after that ad closed; it must
        // finish by itself within a second of host time.
        assertTrue(host.runUntil(1_000) { again.isFinishing })
    }
}
