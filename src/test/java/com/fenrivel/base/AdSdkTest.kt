package com.fenrivel.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vast.NetworkTimeouts

/** The ad SDK's jobs through its own calls, against a local server (AdSdkHost). */
@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    @Test
    fun initializeAppliesTheServersTimeoutsAndARefusalFails() {
        val host = AdSdkHost()
        assertEquals("INITIALIZED_SUCCESS", host.initialize())
        assertEquals(listOf(3000, Int.MAX_VALUE, 15_000), NetworkTimeouts.run { listOf(connectTimeoutMs, readTimeoutMs, writeTimeoutMs) })
        assertTrue(host.requests[0].startsWith("POST /mediation-adapter/init {\"adapter_version\":\"1.0.0\",\"adapter_name\":\"example\""))

        host.initAnswer = """{"can_continue":false}"""
        assertEquals("INITIALIZED_FAILURE", host.initialize())
    }

    @Test
    fun aVideoAdLoadsWithItsVideoCachedAndABrokenDocumentFiresItsErrorTracker() {
        val host = AdSdkHost()
        host.initialize()
        host.load("interstitial")
        assertTrue(host.calls.contains("onAdLoaded(interstitial-unit)"))
        assertTrue(host.requests.contains("GET /media/ad.mp4"))

        host.vast = "broken.xml"
        host.load("rewarded")
        assertTrue(host.runUntil(2_000) { host.requests.contains("GET /track/error?code=101") })
        assertTrue(host.calls.last().startsWith("onAdLoadFailed(rewarded-unit, VAST XML doesn't contain any <Ad> tags"))
    }
}
