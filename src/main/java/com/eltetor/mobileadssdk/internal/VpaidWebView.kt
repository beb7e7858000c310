/*
 * Hosts a VPAID ad in a WebView. It loads a bundled player page, and once that page finishes it
 * asks the page to load the creative, whose events come back through a JavaScript interface and
 * are forwarded to vpaidEventListener. Public control methods post JavaScript calls to the main
 * looper. An integer state, guarded by transitionTo, starts the ad on the 2 to 3 move and polls
 * remaining time every 200 ms in state 4, reporting elapsed milliseconds through onProgress. Every
 * failure path reports to VpaidFailListener and ends in finish, which runs once, stops the ad and
 * then destroys the view.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.common.VpaidJsInterface
import logging.SdkLogger
import com.eltetor.mobileadssdk.R
import vast.ClickableAdView
import vast.DisplayUtils
import vast.LogLevels
import vast.ScreenSize
import vast.VpaidData
import vast.VpaidStates

@SuppressLint("ViewConstructor")
internal class VpaidWebView(context: Context, private val vpaidData: VpaidData, private val adId: Int) : ClickableAdView(context) {

    /**
     * Receives every page event that the interface object forwards; while it is null, those events
     * are dropped.
     */
    private var vpaidEventListener: VpaidJsInterface.VpaidEventListener? = null
    /**
     * While null, failures still finish the view but are reported to no one.
     */
    private var failListener: VpaidFailListener? = null
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * The same runnable instance is posted and removed, so removeCallbacks in onAdStarted and
     * finish can match it.
     */
    private val startTimeoutRunnable = Runnable { onStartTimedOut() }
    /**
     * Ad length in milliseconds, unknown until getAdDuration or a duration-change event sets it;
     * the poller reports no progress while it is null.
     */
    private var duration: Int? = null
    /**
     * Receives elapsed milliseconds, computed as duration minus remaining time, on each poll while
     * the state is 4.
     */
    var onProgress: Int.() -> Unit = {}

    // State values: 1 initial, 2 loaded, 3 start requested, 4 started, 5 stopped.
    private var state = 1
    /**
     * Kept separate from timeoutHandler so that stopping the poll never cancels the start timeout,
     * and the reverse.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    private val poller = RemainingTimePoller()
    /**
     * Makes finish idempotent, since several failure paths may each call it.
     */
    private var finished = false

    fun setVpaidEventListener(vpaidEventListener: VpaidJsInterface.VpaidEventListener) {
        this.vpaidEventListener = vpaidEventListener
    }

    fun setVpaidFailListener(failListener: VpaidFailListener) {
        this.failListener = failListener
    }

    /**
     * WebView calls must run on the UI thread, so each public control method posts its work to the
     * main looper; the callback gets milliseconds and is skipped if the page returns a non-number.
     */
    fun requestDuration(callback: Int.() -> Unit) {
        Handler(Looper.getMainLooper()).post {
            evaluateDuration(callback)
        }
    }

    private fun evaluateDuration(callback: Int.() -> Unit) {
        evaluateJavascript("vpaidAd.getAdDuration();") {
            handleDurationResult(callback, it)
        }
    }

    /**
     * The callback receives true only when the script result is exactly the text true; anything
     * else, including null, gives false.
     */
    fun requestCanSkip(callback: Boolean.() -> Unit) {
        Handler(Looper.getMainLooper()).post {
            evaluateCanSkip(callback)
        }
    }

    private fun evaluateCanSkip(callback: Boolean.() -> Unit) {
        evaluateJavascript("canSkip();") {
            handleCanSkipResult(callback, it)
        }
    }

    /**
     * transitionTo calls this on the 2 to 3 move; calling it directly leaves the state at 2, so a
     * later onAdStarted would hit the fatal 2 to 4 case.
     */
    fun start() {
        Handler(Looper.getMainLooper()).post {
            startAd()
        }
    }

    private fun startAd() {
        loadUrl("javascript:startAd();")
        // Cancelled by onAdStarted and finish. If the page does not report start within 2000 ms,
        // the ad fails.
        timeoutHandler.postDelayed(startTimeoutRunnable, 2000)
    }

    private fun onStartTimedOut() {
        failListener?.onError(ErrorMessage.VPAID_START_TIMED_OUT.format(2000L))
        finish()
    }

    fun pause() {
        Handler(Looper.getMainLooper()).post {
            pauseAd()
        }
    }

    private fun pauseAd() {
        loadUrl("javascript:pauseAd();")
    }

    fun resume() {
        Handler(Looper.getMainLooper()).post {
            resumeAd()
        }
    }

    private fun resumeAd() {
        loadUrl("javascript:resumeAd();")
    }

    fun skip() {
        Handler(Looper.getMainLooper()).post {
            skipAd()
        }
    }

    private fun skipAd() {
        loadUrl("javascript:skipAd();")
    }

    fun stop() {
        Handler(Looper.getMainLooper()).post {
            stopAd()
        }
    }

    private fun stopAd() {
        loadUrl("javascript:stopAd();")
    }

    fun setAdVolume(volume: Int) {
        Handler(Looper.getMainLooper()).post {
            applyAdVolume(volume)
        }
    }

    private fun applyAdVolume(volume: Int) {
        loadUrl("javascript:setAdVolume($volume);")
    }

    /**
     * stop and destroyView are posted to the same main-looper queue in that order, so stopAd
     * reaches the page before the WebView is destroyed.
     */
    fun finish() {
        if (finished) return
        finished = true
        // A finished view never starts, so a pending start timeout reports nothing more.
        timeoutHandler.removeCallbacks(startTimeoutRunnable)
        stop()
        Handler(Looper.getMainLooper()).post {
            destroyView()
        }
    }

    /**
     * The interface is registered before the player page loads, so the page can call it from its
     * first script.
     */
    init {
        addJavascriptInterface(VpaidJsInterface(
            object : VpaidJsInterface.VpaidEventListener() {

                override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
                    vpaidEventListener?.onAdClickThru(url, id, playerHandles)
                }

                override fun onAdDurationChange(duration: Int) {
                    // The page reports seconds, which are converted to milliseconds; for example,
                    // 30 becomes 30000.
                    this@VpaidWebView.duration = (duration.toFloat() * 1000).toInt()
                    vpaidEventListener?.onAdDurationChange(this@VpaidWebView.duration!!)
                }

                override fun onAdError(message: String?) {
                    // finish does not remove the poller, so polling is stopped here to end
                    // progress reports after an error.
                    pollHandler.removeCallbacks(poller)
                    // State 3 or later means the ad was asked to start, so the failure counts as a
                    // play error; earlier states count as load errors.
                    if (state >= 3) {
                        failListener?.onError(message ?: "")
                    } else {
                        failListener?.onLoadError(message ?: "")
                    }
                    vpaidEventListener?.onAdError(message)
                    finish()
                }

                override fun onAdImpression() {
                    vpaidEventListener?.onAdImpression()
                }

                override fun onAdLoaded() {
                    // The transition runs first, so from state 1 the AD_LOADED bus event goes out
                    // before vpaidEventListener hears onAdLoaded.
                    transitionTo(2)
                    vpaidEventListener?.onAdLoaded()
                }

                override fun onAdPaused() {
                    vpaidEventListener?.onAdPaused()
                }

                override fun onAdPlaying() {
                    vpaidEventListener?.onAdPlaying()
                }

                override fun onAdSkipped() {
                    vpaidEventListener?.onAdSkipped()
                }

                override fun onAdStarted() {
                    // The timeout is cleared before the transition, so a start in state 1 or 2
                    // fails through transitionTo and not through the timeout.
                    timeoutHandler.removeCallbacks(startTimeoutRunnable)
                    transitionTo(4)
                    vpaidEventListener?.onAdStarted()
                }

                override fun onAdStopped() {
                    // Only state 4 accepts this move and stops polling; from any other state the
                    // move is logged as ignored.
                    transitionTo(5)
                    vpaidEventListener?.onAdStopped()
                }

                override fun onAdVideoComplete() {
                    vpaidEventListener?.onAdVideoComplete()
                }

                override fun onAdVideoFirstQuartile() {
                    vpaidEventListener?.onAdVideoFirstQuartile()
                }

                override fun onAdVideoMidpoint() {
                    vpaidEventListener?.onAdVideoMidpoint()
                }

                override fun onAdVideoStart() {
                    vpaidEventListener?.onAdVideoStart()
                }

                override fun onAdVideoThirdQuartile() {
                    vpaidEventListener?.onAdVideoThirdQuartile()
                }

                override fun onHandshakeVersion(version: String?) {
                    vpaidEventListener?.onHandshakeVersion(version)
                    // JavaScript interface methods run off the UI thread, so initialisation is
                    // posted to the main looper before loadUrl is used.
                    Handler(Looper.getMainLooper()).post {

                        // Only VPAID 2.0 is initialised. The screen height and then width go in
                        // as dp. Backslashes are escaped before quotes so the added escapes are
                        // not doubled. Null ad parameters become an empty string.
                        if (version == "2.0") {
                            loadUrl(
                                "javascript:" +
                                        "initAd(${DisplayUtils.pxToDp(ScreenSize.getCurrentHeight())}, " +
                                        "${DisplayUtils.pxToDp(ScreenSize.getCurrentWidth())}, " +
                                        "\"${vpaidData.adParameters?.replace("\\", "\\\\")?.replace("\"", "\\\"") ?: ""}\");"
                            )
                        } else {
                            // Any other version, null included, is a load error and ends the ad.
                            failListener?.onLoadError(ErrorMessage.UNSUPPORTED_VPAID_VERSION.format(version))
                            finish()
                        }
                    }
                }

                override fun onAdVolumeChange(volume: Int) {
                    vpaidEventListener?.onAdVolumeChange(volume)
                }
            }), "VpaidJsInterface")

        addWebViewClient(VpaidWebViewClient())
        // The raw resource is read whole into one string; onPageFinished then loads the creative
        // once this page reports finished.
        loadPlayerHtml(
            context.resources
                .openRawResource(R.raw.vpaid_player)
                .bufferedReader()
                .use { it.readText() }
        )
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The failure is always reported as a load error, with 10000 ms in the message, and the
        // view is finished.
        setOnLoadTimeoutListener {
            failListener?.onLoadError(ErrorMessage.PAGE_LOADING_TIMED_OUT.format(10000L))
            finish()
        }
    }

    /**
     * Each run asks the page for its remaining time; rescheduling happens only in the result
     * handler, so a run outside state 4 ends the chain.
     */
    private inner class RemainingTimePoller : Runnable {
        override fun run() {
            if (state == 4) {
                evaluateJavascript("vpaidAd.getAdRemainingTime();") { handleRemaining(it) }
            }
        }

        private fun handleRemaining(raw: String) {
            val total = duration
            if (total != null) {
                // For example, with a duration of 30000 and a result of 12.5, remainingMs is
                // 12500, so progress is 17500; an unparseable result reports nothing.
                val remainingMs = runCatching { raw.toFloat() }.getOrNull()?.times(1000)?.toInt()
                if (remainingMs != null) {
                    onProgress.invoke(total - remainingMs)
                }
            }
            // The poll is rescheduled even when the duration is unknown or the result fails to
            // parse.
            pollHandler.postDelayed(this, 200)
        }
    }

    private fun handleDurationResult(callback: Int.() -> Unit, result: String) {
        // For example, 15.5 sets duration to 15500 before the callback runs; a non-number returns
        // early, leaving duration unchanged and the callback uncalled.
        val seconds = runCatching { result.toFloat() }.getOrNull() ?: return
        duration = (seconds * 1000).toInt()
        callback.invoke(duration!!)
    }

    private fun handleCanSkipResult(callback: Boolean.() -> Unit, result: String) {
        callback.invoke(result == "true")
    }

    /**
     * Detaches from any parent and removes the interface before destroy, so the page can no longer
     * call back into this view.
     */
    private fun destroyView() {
        (parent as? ViewGroup)?.removeView(this)
        removeJavascriptInterface("VpaidJsInterface")
        destroy()
    }

    // Transition results passed to logTransition: 1 applied, 2 rejected, 3 ignored.
    fun transitionTo(next: Int) {
        when (state) {
            1 -> when (next) {
                2 -> {
                    logTransition(next, 1)
                    state = 2
                    dispatchAdLoadedToApp()
                }
                4 -> {
                    logTransition(next, 2)
                    // Unlike fatalTransition, this reports a load error, since the ad was never
                    // loaded.
                    failListener?.onLoadError(ErrorMessage.VPAID_AUTO_START_ERROR.message)
                    finish()
                }
                else -> logTransition(next, 3)
            }

            2 -> when (next) {
                3 -> {
                    logTransition(next, 1)
                    state = 3
                    // The start is posted, so the 2000 ms timeout begins only when the main looper
                    // runs it.
                    start()
                }
                4 -> fatalTransition(next, ErrorMessage.VPAID_AUTO_START_ERROR.message)
                else -> logTransition(next, 3)
            }

            3 -> when (next) {
                4 -> {
                    logTransition(next, 1)
                    state = 4
                    // The first poll is posted with no delay, and later polls follow at 200 ms
                    // intervals.
                    pollHandler.post(poller)
                }
                else -> logTransition(next, 3)
            }

            4 -> when (next) {
                5 -> {
                    logTransition(next, 1)
                    state = 5
                    pollHandler.removeCallbacks(poller)
                }
                3 -> fatalTransition(next, ErrorMessage.CANNOT_STARTED_STARTED_VPAID.message)
                else -> logTransition(next, 3)
            }

            5 -> when (next) {
                3 -> fatalTransition(next, ErrorMessage.CANNOT_SHOW_STOPPED_VAPID.message)
                else -> logTransition(next, 3)
            }
        }
    }

    /**
     * The result code chooses both the log level and the label.
     */
    fun logTransition(next: Int, result: Int) {
        SdkLogger.log(
            LogLevels.logLevel(result),
            "BMAS:VPAID_STATE",
            "${LogLevels.label(result)} ${VpaidStates.name(state)} -> ${VpaidStates.name(next)}"
        )
    }

    /**
     * Reports through onError, not onLoadError, because these moves happen after loading.
     */
    private fun fatalTransition(next: Int, errorMessage: String) {
        logTransition(next, 2)
        failListener?.onError(errorMessage)
        finish()
    }

    /**
     * The event carries adId, so listeners can tell which ad has loaded.
     */
    private fun dispatchAdLoadedToApp() {
        EventBus.dispatchEvent(adId, EventBus.AdEvent.AdEventType.AD_LOADED)
    }

    private inner class VpaidWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            SdkLogger.debug("BMAS:WEB_VIEW", "onPageFinished, $url")
            // Only the finish of the player page itself triggers the creative load; other URLs are
            // just logged.
            if (url == baseUrl) {
                // Backslashes are escaped before quotes; for example, a\"b becomes a\\\"b inside
                // the JavaScript string.
                loadUrl("javascript:loadVpaid(\"${"${vpaidData.url}".replace("\\", "\\\\").replace("\"", "\\\"")}\");")
            }
        }
    }

    /**
     * onLoadError is for failures before the ad is asked to start, and onError is for failures
     * afterwards.
     */
    interface VpaidFailListener {
        fun onError(message: String)
        fun onLoadError(message: String)
    }
}
