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
import logging.SdkLogger
import org.json.JSONException
import org.json.JSONObject
import vast.VideoAdView
import vast.AdPresenter
import vast.AdSessionChecks
import vast.AdState
import vast.createTapDetector
import vast.PlacementPosition
import vast.JsBridge
import vast.PercentTrackingEvent
import vast.ProgressTracker
import vast.TrackingEvent.TrackingEventDispatcher

/**
 * The quartile flags below are set by ProgressListener, so each quartile event is tracked once per
 * ad.
 */
internal class VideoAdPresenter(
    view: VideoAdView,
    context: Context
) : AdPresenter(view, context) {

    var player: ExoVideoPlayer? = null

    var started = false
    var firstQuartile = false
    var midpoint = false
    var thirdQuartile = false

    override fun markUnmuted() {
        super.markUnmuted()
        player?.let {
            it.exoPlayer?.volume = 1f
            it.volume = 1f
        }
    }

    override fun markMuted() {
        super.markMuted()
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
                    it.playbackPosition = exoPlayer.currentPosition
                    it.currentItemIndex = exoPlayer.currentMediaItemIndex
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
        companionCreative?.let { response ->
            Handler(Looper.getMainLooper()).post { notifyFinished() }

            TrackingEventDispatcher.fireProgressEvents(response.creativeViewTrackers, response.parentVastAdData)
        } ?: finishAd()
    }

    override fun loadAd(adData: AdState) {
        super.loadAd(adData)
        // A missing media URL is only reported, and loading is not stopped here.
        if (adData.mediaUrl == null) {
            reportShowFailure(ErrorMessage.MEDIA_URL_MISSING.message)
        }
    }

    private fun notifyFinished() {
        view.onClose()
    }

    /**
     * finished doubles as the paused flag. The guards make pause and resume alternate and ignore
     * calls made before the ad starts.
     */
    override fun pauseAd() {
        if (!finished && videoStarted) {
            finished = true
            super.pauseAd()
        }
    }

    override fun resumeAd() {
        if (finished && videoStarted) {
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
        if (adData.type == AdSlot.AdType.INTERSTITIAL && position >= 5000) {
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
                TrackingEventDispatcher.fireProgressEvents(
                    data.timeTrackers.filter { it.offsetMillis.compareTo(current.offsetMillis) <= 0 && !it.fired },
                    data, position
                )

                val progress = PercentTrackingEvent(position.toFloat() / total)
                PercentTrackingEvent.Utils.fireTrackingEvents(
                    data.percentTrackers.filter { it.percent.compareTo(progress.percent) <= 0 && !it.fired },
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

            val detector = createTapDetector(context) {
                // clickTracked limits click handling to the first tap. Later taps neither fire
                // trackers nor open the click-through.
                if (!clickTracked) {
                    clickTracked = true
                    val clickUrl = adData.clickThroughUrl
                    val data = adData
                    val currentPos = adPosition

                    TrackingEventDispatcher.fireProgressEvents(data.clickTrackers, data, currentPos, clickPos = it)
                    EventBus.dispatchEvent(trackingId, EventBus.AdEvent.AdEventType.AD_CLICKED, null, 12)
                    openClickUrl(clickUrl)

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
        omidSession?.let { omid ->
            try {
                omid.adSession?.let {
                    SdkLogger.log("BMAS:OMID", "registerAdView")
                    it.registerAdView(playerView)
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }

            try {
                omid.adSession?.let {
                    SdkLogger.log("BMAS:OMID", "start")
                    it.start()
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }

            // autoPlay is true only for interstitials.
            val autoPlay = adData.type == AdSlot.AdType.INTERSTITIAL
            try {
                val position = PlacementPosition.STANDALONE
                omid.adEvents?.let {
                    SdkLogger.log("BMAS:OMID", "loaded")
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
                        SdkLogger.error("BMAS:OMID", "VastProperties: JSON error", e)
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
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }


        // Create the player for the media URL.
        player = ExoVideoPlayer(playerView, adData.mediaUrl!!).apply {
            onError = ErrorHandler(this@VideoAdPresenter)
            onProgress = ProgressListener(this@VideoAdPresenter)
            onComplete = CompletionListener(this@VideoAdPresenter)
            onDuration = DurationListener(this@VideoAdPresenter)
        }

        return playerView
    }
}
