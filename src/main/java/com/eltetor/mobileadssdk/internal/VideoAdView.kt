package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.media3.ui.PlayerView
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import vast.AdHostView
import vast.AdPresenter
import vast.AdSessionChecks
import vast.AdState
import vast.ExceptionLogger
import vast.GestureDetectors
import vast.JsBridge
import vast.PercentTrackingEvent
import vast.ProgressTracker
import vast.SdkLog
import vast.TrackingEvent.Companion.fireProgressEvents

/**
 * The quartile flags below are set by ProgressListener, so each quartile event is tracked once per
 * ad.
 */
internal class VideoAdView(
    view: AdHostView,
    private val context: Context
) : AdPresenter(view, context) {

    private var player: ExoVideoPlayer? = null

    var started = false
    var firstQuartile = false
    var midpoint = false
    var thirdQuartile = false

    override fun markHidden() {
        super.markHidden()
        player?.let {
            it.exoPlayer?.volume = 1f
            it.volume = 1f
        }
    }

    override fun markVisible() {
        super.markVisible()
        player?.let {
            it.exoPlayer?.volume = 0f
            it.volume = 0f
        }
    }

    /**
     * Progress callbacks stop first. The position and item index are saved before release so
     * playback can resume. Clearing exoPlayer makes later volume changes skip it.
     */
    override fun markPaused() {
        super.markPaused()
        player?.let {
            it.handler.removeCallbacks(it.progressRunnable)
            it.playerView.onPause()
            try {
                it.exoPlayer?.let { exoPlayer ->
                    it.resumePosition = exoPlayer.currentPosition
                    it.resumeMediaItemIndex = exoPlayer.currentMediaItemIndex
                    exoPlayer.release()
                }
                it.exoPlayer = null
            } catch (e: Exception) {
                it.handler.removeCallbacks(it.progressRunnable)
                it.onError(e)
            }
        }
        // With a response, the finish notification is posted to the main thread and creativeView
        // trackers fire. Without one, the ad is finished directly.
        adResponse?.let { response ->
            Handler(Looper.getMainLooper()).post { notifyFinished() }

            response.creativeViewTrackers.fireProgressEvents(response.parentAdData)
        } ?: finishAd()
    }

    override fun loadAd(adData: AdState) {
        super.loadAd(adData)
        // A missing description is only reported, and loading is not stopped here.
        if (adData.adDescription == null) {
            reportShowFailure(ErrorMessage.MEDIA_URL_MISSING.message)
        }
    }

    private fun notifyFinished() {
        listenerDelegate.onFinished()
    }

    /**
     * finished doubles as the paused flag. The guards make pause and resume alternate and ignore
     * calls made before the ad starts.
     */
    override fun pauseAd() {
        if (!finished && adStarted) {
            finished = true
            super.pauseAd()
        }
    }

    override fun resumeAd() {
        if (finished && adStarted) {
            finished = false
            super.resumeAd()
        }
    }

    /**
     * Based on the video position, fires the progress notification as well as a variety of
     * video tracking events.
     */
    fun onProgress(position: Int) {
        adPosition = position
        trackProgress(position)

        // For interstitials, onReward is called on every report at or beyond 5000 ms. This method
        // keeps no once-only flag.
        if (adData.adType == AdSlot.AdType.INTERSTITIAL && position >= 5000) {
            rewardListener?.onReward()
        }

        // Notify on video progress.
        listener?.onProgress(position)

        // Call various events based on video progress.
        if (duration != -1) {
            val data = adData
            val total = duration
            // Offset trackers fire once their offset is at or before the position and they are not
            // yet tracked. Percent trackers use position / total, for example 2500 / 10000 = 0.25.
            if (position >= 0 && total >= 0) {
                val current = ProgressTracker(position)
                data.progressTrackers
                    .filter { it.offsetMillis.compareTo(current.offsetMillis) <= 0 && !it.tracked }
                    .fireProgressEvents(data, position = position)

                val progress = PercentTrackingEvent(position.toFloat() / total)
                PercentTrackingEvent.fire(
                    data.percentTrackers.filter { it.percent.compareTo(progress.percent) <= 0 && !it.tracked },
                    data,
                    position
                )
            }
        }
    }

    // When the player(the ad UI) is tapped, display the click through url if any.
    private fun handleTouch(detector: GestureDetector, view: View, event: MotionEvent): Boolean {
        // Returning the detector's result lets it receive the rest of the gesture.
        return detector.onTouchEvent(event)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun createPlayerView(): View {
        val playerView = PlayerView(context).apply {
            useController = false

            val detector = GestureDetectors.createTapDetector(context) {
                // clickTracked limits click handling to the first tap. Later taps neither fire
                // trackers nor open the click-through.
                if (!clickTracked) {
                    clickTracked = true
                    val clickUrl = adData.clickUrl
                    val data = adData
                    val currentPos = adPosition

                    data.clickTrackers.fireProgressEvents(data, position = currentPos, point = it)
                    AdListenerRegistry.dispatchEvent(adUnitId, AdListenerRegistry.Callback.Event.AD_CLICKED, null, 12)
                    openClickThrough(clickUrl)

                    performClick()
                }
            }
            setOnTouchListener { view, event -> handleTouch(detector, view, event) }

            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        // OMID measurements
        omidSession2?.let { omid ->
            try {
                omid.adSession?.let {
                    Logger.log("BMAS:OMID", "registerAdView")
                    it.registerAdView(playerView)
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "BMAS:OMID", e)
            }

            try {
                omid.adSession?.let {
                    Logger.log("BMAS:OMID", "start")
                    it.start()
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "BMAS:OMID", e)
            }

            // autoPlay is true only for interstitials.
            val autoPlay = adData.adType == AdSlot.AdType.INTERSTITIAL
            try {
                val position = PlacementPosition.STANDALONE
                omid.adEvents?.let {
                    Logger.log("BMAS:OMID", "loaded")
                    AdSessionChecks.check(it.adSession)
                    if (!it.adSession.impressionExpectedFromNative()) {
                        throw IllegalStateException("Impression event is not expected from the Native AdSession")
                    }
                    val session = it.adSession
                    val properties = JSONObject()
                    try {
                        properties.put("skippable", false)
                        properties.put("autoPlay", autoPlay)
                        properties.put("position", position)
                    } catch (e: JSONException) {
                        SdkLog.error("VastProperties: JSON error", e)
                    }
                    // The loaded event is sent once per session. The flag is set only after the
                    // publish call, so it stays false if that call throws.
                    if (session.loadedEventSent) {
                        throw IllegalStateException("Loaded event can only be sent once")
                    }
                    JsBridge.call(session.statePublisher.webView(), "publishLoadedEvent", properties)
                    session.loadedEventSent = true
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "BMAS:OMID", e)
            }
        }


        // Create the player for the media URL.
        player = ExoVideoPlayer(playerView, adData.adDescription!!).apply {
            onError = ErrorHandler(this@VideoAdView)
            onProgress = ProgressListener(this@VideoAdView)
            onComplete = ReadyListener(this@VideoAdView)
            onBufferPercent = DurationListener(this@VideoAdView)
        }

        return playerView
    }
}
