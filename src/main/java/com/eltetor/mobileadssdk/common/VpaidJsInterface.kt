/*
 * Bridges VPAID ad events raised by JavaScript in a WebView to a Kotlin listener. Each exposed
 * method logs the event name under VPAID_TAG, passes its arguments unchanged to eventListener, and
 * catches any Exception the listener throws, logging it under TAG so it never reaches the
 * JavaScript caller. The nested VpaidEventListener supplies the defaults: eleven handlers throw
 * NullPointerException unless a subclass overrides them, while onAdSkipped, onAdStarted,
 * onAdStopped, onAdLoaded, onAdError and onHandshakeVersion do nothing. The bridge holds no state
 * besides the listener reference.
 */
package com.eltetor.mobileadssdk.common

import android.webkit.JavascriptInterface
import logging.SdkLogger

/**
 * Tag for failures raised by the listener, kept apart from the per-event trace.
 */
private const val TAG = "BMAS"
/**
 * Tag for the debug trace written before every forwarded event.
 */
private const val VPAID_TAG = "BMAS:VPAID_EVENTS"

/**
 * WebView calls these methods on its own JavaScript-bridge thread, not the main thread, so
 * listener code that touches views must switch threads itself.
 */
class VpaidJsInterface(val eventListener: VpaidEventListener) {

    /**
     * Without this annotation the method is not visible to page JavaScript on current Android
     * versions.
     */
    @JavascriptInterface
    fun onAdImpression() {
        // Exceptions from the listener, including the default NullPointerException of unoverridden
        // handlers, stop here and are only logged.
        try {
            SdkLogger.debug(VPAID_TAG, "onAdImpression")
            eventListener.onAdImpression()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdImpression", err)
        }
    }

    @JavascriptInterface
    fun onAdDurationChange(value: Int) {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdDurationChange")
            eventListener.onAdDurationChange(value)
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdDurationChange", err)
        }
    }

    @JavascriptInterface
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdClickThru")
            eventListener.onAdClickThru(url, id, playerHandles)
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdClickThru", err)
        }
    }

    @JavascriptInterface
    fun onAdVolumeChange(volume: Int) {
        try {
            // Only this event puts its argument into the debug log.
            SdkLogger.debug(VPAID_TAG, "onAdVolumeChange $volume")
            eventListener.onAdVolumeChange(volume)
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVolumeChange", err)
        }
    }

    @JavascriptInterface
    fun onAdPaused() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdPaused")
            eventListener.onAdPaused()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdPaused", err)
        }
    }

    @JavascriptInterface
    fun onAdPlaying() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdPlaying")
            eventListener.onAdPlaying()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdPlaying", err)
        }
    }

    @JavascriptInterface
    fun onAdVideoStart() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdVideoStart")
            eventListener.onAdVideoStart()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVideoStart", err)
        }
    }

    @JavascriptInterface
    fun onAdVideoFirstQuartile() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdVideoQuartile")
            eventListener.onAdVideoFirstQuartile()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVideoFirstQuartile", err)
        }
    }

    @JavascriptInterface
    fun onAdVideoMidpoint() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdVideoMidpoint")
            eventListener.onAdVideoMidpoint()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVideoMidpoint", err)
        }
    }

    @JavascriptInterface
    fun onAdVideoThirdQuartile() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdVideoThirdQuartile")
            eventListener.onAdVideoThirdQuartile()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVideoThirdQuartile", err)
        }
    }

    @JavascriptInterface
    fun onAdVideoComplete() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdVideoComplete")
            eventListener.onAdVideoComplete()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdVideoComplete", err)
        }
    }

    @JavascriptInterface
    fun onAdStopped() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdStopped")
            eventListener.onAdStopped()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdStopped", err)
        }
    }

    @JavascriptInterface
    fun onAdSkipped() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdSkipped")
            eventListener.onAdSkipped()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdSkipped", err)
        }
    }

    @JavascriptInterface
    fun onAdLoaded() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdLoaded")
            eventListener.onAdLoaded()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdLoaded", err)
        }
    }

    @JavascriptInterface
    fun onAdStarted() {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdStarted")
            eventListener.onAdStarted()
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdStarted", err)
        }
    }

    /**
     * The error text may be null and is forwarded unchanged; the default listener ignores it.
     */
    @JavascriptInterface
    fun onAdError(error: String?) {
        try {
            SdkLogger.debug(VPAID_TAG, "onAdError")
            eventListener.onAdError(error)
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onAdError", err)
        }
    }

    /**
     * Version string from the script's handshake, possibly null, forwarded without parsing.
     */
    @JavascriptInterface
    fun onHandshakeVersion(version: String?) {
        try {
            SdkLogger.debug(VPAID_TAG, "onHandshakeVersion")
            eventListener.onHandshakeVersion(version)
        } catch (err: Exception) {
            SdkLogger.error(TAG, "onHandshakeVersion", err)
        }
    }

    /**
     * Base listener to subclass and pass to the bridge; it must be overridden for every event that
     * would otherwise throw.
     */
    open class VpaidEventListener {
        open fun onAdImpression() {
            // When reached through the bridge, this throw is caught and logged under TAG as an
            // error rather than crashing.
            throw NullPointerException()
        }

        open fun onAdDurationChange(value: Int) {
            throw NullPointerException()
        }

        open fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
            throw NullPointerException()
        }

        open fun onAdVolumeChange(volume: Int) {
            throw NullPointerException()
        }

        open fun onAdPaused() {
            throw NullPointerException()
        }

        /**
         * Empty default, so a skip is silently ignored unless overridden.
         */
        open fun onAdSkipped() {

        }

        open fun onAdPlaying() {
            throw NullPointerException()
        }

        open fun onAdVideoStart() {
            throw NullPointerException()
        }

        open fun onAdVideoFirstQuartile() {
            throw NullPointerException()
        }

        open fun onAdVideoMidpoint() {
            throw NullPointerException()
        }

        open fun onAdVideoThirdQuartile() {
            throw NullPointerException()
        }

        open fun onAdVideoComplete() {
            throw NullPointerException()
        }

        /**
         * Empty default, like onAdStopped, onAdLoaded, onAdError and onHandshakeVersion below.
         */
        open fun onAdStarted() {

        }

        open fun onAdStopped() {

        }

        open fun onAdLoaded() {

        }

        open fun onAdError(message: String?) {

        }

        open fun onHandshakeVersion(version: String?) {
        }
    }
}
