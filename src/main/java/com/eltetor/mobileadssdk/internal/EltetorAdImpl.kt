package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.internal.EventBus.AdEvent
import com.eltetor.mobileadssdk.internal.EventBus.AdEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AdListener
import listener.rewarded.RewardAdListener
import logging.SdkLogger
import vast.AdCache
import vast.AdState
import vast.LogLevels
import vast.AdStateName
import vast.AdUnitInfo
import vast.NetworkTimeouts
import vast.TrackingEvent.TrackingEventDispatcher
import java.net.HttpURLConnection

/**
 * Ad implementation. Handles the flow to load and show ads.
 */
internal class EltetorAdImpl(
    val adUnitId: String,
    val context: Context,
    val adType: AdSlot.AdType
) : AdEventListener {
    var adListener: AdListener? = null

    // Internal states.
    private val NOT_INITIALIZED = 1
    private val IDLE = 2
    private val LOADING_AD = 3
    private val AD_LOADED = 4
    private val SHOWING_AD = 5

    // Log levels of state transitions.
    private val TRANSITION_ALLOWED = 1
    private val TRANSITION_DENIED = 2
    private val TRANSITION_IGNORED = 3

    // Current ad state.
    private var state = if (SdkCore.isSdkReady()) {
        IDLE
    } else {
        NOT_INITIALIZED
    }
    private var ad: AdState? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * When run, this reports the load as failed at INFO level.
     */
    private val timeoutRunnable = Runnable {
        val errorMessage = ErrorMessage.LOADING_TIMED_OUT.format(NetworkTimeouts.writeTimeoutMs);
        reportFailure(errorMessage, Log.INFO)
    }
    /**
     * Every ad type other than REWARDED is labelled "Interstitial".
     */
    private val logPrefix = "(UnitID: $adUnitId) " + (if (adType == AdSlot.AdType.REWARDED) "Rewarded" else "Interstitial")

    /**
     * The identity hash is computed once and reused. It is the EventBus key, the adId stamped on
     * the loaded ad, and the intent extra, so all three must match.
     */
    private val idHash by lazy {
        hashCode()
    }
    val adId: Int get() = idHash

    init {
        EventBus.addListener(this, adId)
    }

    fun load() {
        SdkLogger.info("BMAS", "$logPrefix ad loading")
        if (state == NOT_INITIALIZED && SdkCore.isSdkReady()) {
            transitionState(IDLE)
        }
        transitionState(LOADING_AD)
    }

    fun show() {
        SdkLogger.info("BMAS", "$logPrefix ad showing")
        if (state == NOT_INITIALIZED && SdkCore.isSdkReady()) {
            transitionState(IDLE)
        }
        transitionState(SHOWING_AD)
    }

    override fun onEvent(event: AdEvent) {
        // Events may arrive from any thread. Hopping to Main keeps state changes and listener
        // callbacks on the main thread.
        CoroutineScope(Dispatchers.Main).launch {

            when (event.type) {
                AdEvent.AdEventType.AD_VIDEO_STARTED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad video started")
                    adListener?.onAdVideoStarted(adUnitId)
                }

                AdEvent.AdEventType.AD_VIDEO_COMPLETED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad video completed")
                    adListener?.onAdVideoCompleted(adUnitId)
                }

                AdEvent.AdEventType.AD_LOADED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad loaded")
                    // The state changes before the listener is called, so show() works from inside
                    // onAdLoaded.
                    transitionState(AD_LOADED)
                    adListener?.onAdLoaded(adUnitId)
                }

                AdEvent.AdEventType.AD_LOAD_FAILED -> {
                    SdkLogger.log(
                        event.value,
                        "BMAS",
                        "$logPrefix ad load failed. ${event.message}"
                    )

                    transitionState(IDLE)
                    adListener?.onAdLoadFailed(adUnitId, event.message)
                }

                AdEvent.AdEventType.AD_IMPRESSION -> {
                    SdkLogger.info("BMAS", "$logPrefix ad impression")
                    adListener?.onAdImpression(adUnitId)
                }

                AdEvent.AdEventType.AD_CLICKED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad clicked")
                    adListener?.onAdClicked(adUnitId)
                }

                AdEvent.AdEventType.AD_USER_REWARDED -> {
                    // A reward is delivered only if the listener implements RewardAdListener;
                    // otherwise it is dropped without a log.
                    if (adListener != null && adListener is RewardAdListener) {
                        SdkLogger.info("BMAS", "$logPrefix ad user rewarded")
                        (adListener as RewardAdListener).onUserRewarded(adUnitId)
                    }
                }

                AdEvent.AdEventType.AD_SHOW_FAILED -> {
                    SdkLogger.error(
                        "BMAS",
                        "$logPrefix ad show failed. ${event.message}"
                    )

                    transitionState(IDLE)
                    adListener?.onAdShowFailed(adUnitId, event.message)
                }

                AdEvent.AdEventType.AD_CLOSED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad closed")
                    transitionState(IDLE)
                    adListener?.onAdClosed(adUnitId)
                }

                AdEvent.AdEventType.AD_OPENED -> {
                    SdkLogger.info("BMAS", "$logPrefix ad opened")
                    adListener?.onAdOpened(adUnitId)
                }
            }
        }
    }

    private fun reportFailure(
        message: String? = null, severity: Int = Log.ERROR,
        exception: Exception? = null
    ) {
        // Cancels any pending timeout so a failure is not reported twice.
        handler.removeCallbacks(timeoutRunnable)

        // The explicit message wins. Otherwise the text is built from the exception's class and
        // message, and is empty when neither is given.
        val errorMessage = message ?: if (exception != null) "${exception.javaClass.canonicalName}: ${exception.message}" else ""
        // The AD_LOAD_FAILED event comes back through onEvent, which moves the state to IDLE and
        // notifies the listener.
        EventBus.dispatchEvent(adId, AdEvent.AdEventType.AD_LOAD_FAILED, errorMessage, severity)
    }

    /**
     * Only this method assigns state. Each branch logs first, while state still holds the old
     * value, so the log reads "old -> new". A denied transition never changes state; it reports
     * through an event instead.
     */
    private fun transitionState(destinationState: Int) {
        when (state) {
            NOT_INITIALIZED -> {
                when (destinationState) {
                    NOT_INITIALIZED -> logStateChange(destinationState, TRANSITION_ALLOWED)
                    IDLE -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = IDLE
                    }

                    LOADING_AD -> {
                        logStateChange(destinationState, TRANSITION_DENIED)
                        reportFailure(
                            "The ads SDK is not initialized. Call EltetorMobileAds.initialize()",
                            Log.WARN
                        )
                    }

                    AD_LOADED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    SHOWING_AD -> {
                        logStateChange(destinationState, TRANSITION_DENIED)
                        EventBus.dispatchEvent(
                            adId,
                            AdEvent.AdEventType.AD_SHOW_FAILED,
                            "The ads SDK is not initialized. Call EltetorMobileAds.initialize()"
                        )
                    }
                }
            }

            IDLE -> {
                when (destinationState) {
                    NOT_INITIALIZED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    IDLE -> logStateChange(destinationState, TRANSITION_ALLOWED)
                    LOADING_AD -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = LOADING_AD
                        requestAdapterLoad()
                    }

                    AD_LOADED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    SHOWING_AD -> {
                        logStateChange(destinationState, TRANSITION_DENIED)
                        EventBus.dispatchEvent(
                            adId,
                            AdEvent.AdEventType.AD_SHOW_FAILED,
                            ErrorMessage.AD_MUST_BE_LOADED_FIRST.message
                        )
                    }
                }
            }

            LOADING_AD -> {
                when (destinationState) {
                    NOT_INITIALIZED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    IDLE -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = IDLE
                    }

                    LOADING_AD -> {
                        logStateChange(destinationState, TRANSITION_DENIED)
                        SdkLogger.info("BMAS", "$logPrefix ad is already loading")
                    }

                    AD_LOADED -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = AD_LOADED
                        // Progress tracking events fire only here, once per successful load. If no
                        // ad is held, nothing fires.
                        ad?.let {
                            TrackingEventDispatcher.fireProgressEvents(it.loadedTrackers, it)
                        }
                        handler.removeCallbacks(timeoutRunnable)
                    }

                    SHOWING_AD -> {
                        logStateChange(destinationState, TRANSITION_DENIED)
                        EventBus.dispatchEvent(
                            adId,
                            AdEvent.AdEventType.AD_SHOW_FAILED,
                            ErrorMessage.AD_MUST_BE_LOADED_FIRST.message
                        )
                    }
                }
            }

            AD_LOADED -> {
                when (destinationState) {
                    NOT_INITIALIZED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    IDLE -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = IDLE
                    }

                    LOADING_AD -> {
                        logStateChange(destinationState, TRANSITION_IGNORED)
                        // A second load() after success sends no new request. It re-sends
                        // AD_LOADED, so the listener gets onAdLoaded again and the state stays
                        // AD_LOADED.
                        SdkLogger.info("BMAS", "$logPrefix ad was loaded from previous call")
                        EventBus.dispatchEvent(
                            adId,
                            AdEvent.AdEventType.AD_LOADED
                        )
                    }

                    AD_LOADED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    SHOWING_AD -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = SHOWING_AD
                        // The activity gets this object's adId and unit id as extras. It uses them
                        // to find the cached ad and to route events back through EventBus.
                        context.startActivity(
                            Intent(context, FullscreenAdActivity::class.java).apply {
                                putExtra("AD_IDENTIFIER", adId)
                                putExtra("UNIT_ID", this@EltetorAdImpl.adUnitId)
                            }
                        )
                    }
                }
            }

            SHOWING_AD -> {
                when (destinationState) {
                    NOT_INITIALIZED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    IDLE -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = IDLE
                    }

                    // A new load may start straight from SHOWING_AD without waiting for AD_CLOSED.
                    LOADING_AD -> {
                        logStateChange(destinationState, TRANSITION_ALLOWED)
                        state = LOADING_AD
                        requestAdapterLoad()
                    }

                    AD_LOADED -> logStateChange(destinationState, TRANSITION_IGNORED)
                    SHOWING_AD -> {
                        logStateChange(destinationState, TRANSITION_IGNORED)
                        SdkLogger.info("BMAS", "$logPrefix ad is already showing")
                    }
                }
            }
        }

        // This runs after every transition that leaves the object IDLE, including IDLE -> IDLE. It
        // detaches the ad's web view from its parent and drops the ad, so nothing from a failed or
        // closed ad is kept.
        if (state == IDLE) {
            ad?.vpaid?.webView?.run {
                (parent as ViewGroup?)?.removeView(this)
            }
            ad = null
        }
    }

    private fun logStateChange(destinationState: Int, level: Int) {
        SdkLogger.log(
            LogLevels.logLevel(level), "BMAS:AD_STATE",
            "${LogLevels.label(level)} ${AdStateName.get(state)} -> ${AdStateName.get(destinationState)}"
        )
    }

    private fun requestAdapterLoad() {
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, NetworkTimeouts.writeTimeoutMs.toLong())

        val adapterVersion = SdkCore.adapterVersion
        val adapterName = SdkCore.adapterName
        val appVersion = SdkCore.getAppVersion(context)
        val appBundle = SdkCore.getAppBundle()
        val deviceInfo = SdkCore.device

        val adRequest = AdUnitInfo(
            adUnitId, adapterVersion,
            adapterName, appVersion, appBundle, deviceInfo
        )

        // The network request runs on the IO dispatcher. Results come back as EventBus events,
        // which onEvent moves back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            internalLoad(adRequest)
        }
    }

    private suspend fun internalLoad(adRequest: AdUnitInfo) {
        try {
            val response = HttpClient.makePostRequest(
                SdkCore.adServerUrl,
                adRequest,
                AdResponseParser
            )

            when (response.code) {
                HttpURLConnection.HTTP_OK -> {
                    val vastUrl = response.payload?.vastUrl

                    if (vastUrl != null) {
                        SdkLogger.info(
                            "BMAS",
                            "$logPrefix ad VAST URL request succeed, VAST URL: $vastUrl"
                        )

                        // Check if there is a Ad in the cache info for the ad unit ID.
                        // If not found, return new ad.
                        ad = AdCache.popUnusedAd(adUnitId) as AdState? ?: (VastLoader.instance ?: synchronized(VastLoader) {
                            VastLoader.instance ?: VastLoader().also { VastLoader.instance = it }
                        }).load(vastUrl) {
                            reportFailure(it)
                        }

                        ad?.run {
                            // These fields are stamped onto the ad so its later events are routed
                            // to this object and typed correctly.
                            adId = this@EltetorAdImpl.adId
                            type = this@EltetorAdImpl.adType

                            // An ad with a media URL but no VPAID counts as loaded at once.
                            // An ad with neither is a parse error and returns before it is cached.
                            if (vpaid == null && mediaUrl != null) {
                                EventBus.dispatchEvent(
                                    adId,
                                    AdEvent.AdEventType.AD_LOADED
                                )
                            } else if (vpaid == null) {
                                reportFailure(ErrorMessage.AD_PARSE_ERROR.message)
                                return
                            } else {
                                // VpaidWebView is a view, so it is built on the main thread.
                                withContext(Dispatchers.Main) {
                                    vpaid?.let { playback ->
                                        val webView = VpaidWebView(this@EltetorAdImpl.context, vpaid!!, this@run.adId)
                                        webView.setVpaidFailListener(object : VpaidWebView.VpaidFailListener {
                                            override fun onError(message: String) = reportFailure(message)
                                            override fun onLoadError(message: String) = reportFailure(message)
                                        })
                                        playback.webView = webView
                                    }
                                }
                            }

                            // The ad is cached only if it got past the parse check above.
                            AdCache.putAd(this@EltetorAdImpl.adUnitId, this, this@EltetorAdImpl)
                        }

                    } else {
                        reportFailure(ErrorMessage.VAST_URL_NULL.message)
                    }
                }

                HttpURLConnection.HTTP_NO_CONTENT -> {
                    // When there is no ad available.
                    val errorMessage = ErrorMessage.NO_ADS_AVAILABLE.format(response.code, response.message)
                    reportFailure(errorMessage, Log.INFO)
                }

                else -> {
                    val errorMessage = ErrorMessage.BAD_RESPONSE.format(response.code, response.message)
                    // Integer division picks out the status class. For example, 302/100 = 3 gives
                    // INFO, 404/100 = 4 gives WARN, and -1/100 = 0 also gives WARN.
                    val severity = if (response.code / 100 < 1 || response.code / 100 > 3) {
                        Log.WARN
                    } else {
                        Log.INFO
                    }
                    reportFailure(errorMessage, severity)
                }
            }
        } catch (e: Exception) {
            // Any exception thrown by the request or the parsing becomes a load failure, reported
            // at ERROR level.
            reportFailure(exception = e)
        }
    }
}
