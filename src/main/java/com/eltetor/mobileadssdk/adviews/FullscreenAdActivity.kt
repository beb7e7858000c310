/*
 * Shows a cached fullscreen video or VPAID ad in an immersive activity. onCreate reads
 * AD_IDENTIFIER and UNIT_ID from the intent and removes the matching AdState from AdCache under
 * its lock. It then builds either a VideoAdPresenter or a VpaidAdPresenter wired to an
 * AdViewListener, which receives close, reward and view callbacks. The player view is layered in a
 * RelativeLayout under a hidden companion view, the close/countdown button and the mute button,
 * and the last two are registered as OMID friendly obstructions. onPause releases the ExoPlayer
 * but keeps its position, and onResume rebuilds it and seeks back.
 */
package com.eltetor.mobileadssdk.adviews

import android.app.Activity
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.eltetor.mobileadssdk.internal.AdCompletionCheck
import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.ExoVideoPlayer.Companion.toMediaItem
import com.eltetor.mobileadssdk.internal.SdkCore
import com.eltetor.mobileadssdk.internal.VideoAdPresenter
import com.eltetor.mobileadssdk.internal.MuteToggleListener
import com.eltetor.mobileadssdk.internal.VpaidAdPresenter
import logging.SdkLogger
import org.json.JSONException
import org.json.JSONObject
import vast.AdCache
import vast.AdViewListener
import vast.CloseButtonView
import vast.CompanionView
import vast.ExoPlayerListener
import vast.VideoAdView
import vast.IconLayout
import vast.MuteButton
import vast.AdState
import vast.AdSessionChecks
import vast.FriendlyObstructionPurpose
import vast.JsBridge
import vast.PlacementPosition

/**
 * Serves as the VideoAdView that AdViewListener and the presenters drive. controller is assigned
 * early in onCreate, before any return, so onPause, onResume and onDestroy can use it.
 */
internal class FullscreenAdActivity : Activity(), VideoAdView {
  private lateinit var closeAndCountdownView: CloseButtonView
  private lateinit var muteButtonView: MuteButton
  private lateinit var controller: AdViewListener
  private lateinit var rootLayout: RelativeLayout
  private lateinit var mainAdView: ViewGroup
  /**
   * Stays null when the presenter offers no clickable view; onClose then leaves the screen as it
   * is.
   */
  private var companionView: CompanionView? = null
  private var iconView: IconLayout? = null
  override fun addIconView(iconView: IconLayout) {
    this.iconView = iconView
    rootLayout.addView(iconView)
  }

  /**
   * When a companion exists, closing swaps the main ad view for it instead of ending the activity.
   */
  override fun onClose() {
    companionView?.let {
      mainAdView.visibility = View.GONE
      it.visibility = View.VISIBLE
    }
  }

  override fun clearIcons() {
    iconView?.visibility = View.GONE
  }

  override fun enableClose() {
    closeAndCountdownView.labelView.visibility = View.GONE
    closeAndCountdownView.iconView.visibility = View.VISIBLE
    closeAndCountdownView.closeEnabled = true
  }

  /**
   * Back presses are swallowed, so the back key does not dismiss the ad.
   */
  override fun onBackPressed() {}

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before setContentView, which is called at the end of onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.decorView.setBackgroundColor(Color.BLACK)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // API 30+ hides the system bars through the insets controller, while older versions use the
    // deprecated flags; in both cases swiping reveals the bars only briefly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      window.setDecorFitsSystemWindows(false)
      window.insetsController?.let { controller ->
        controller.hide(WindowInsets.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
      }
    } else {
      @Suppress("DEPRECATION") window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    // Created before any validation, so the error reports below already have a target.
    controller = AdViewListener(this, this)

    // -1 marks a missing extra, so an ad with adId -1 can never be shown.
    val adIdentifier = intent.getIntExtra("AD_IDENTIFIER", -1)
    val unitId = intent.getStringExtra("UNIT_ID")

    // A missing ad id is reported before a missing unit id, so only one error is reported per
    // launch.
    if (adIdentifier == -1) {
      controller.onErrorReport(ErrorMessage.AD_IDENTIFIER_EXTRA_MISSING.message)
    } else if (unitId == null) {
      controller.onErrorReport(ErrorMessage.UNIT_ID_EXTRA_MISSING.message)
    } else {
      // Take the matching ad out of the cache for this unit
      val adData =
        synchronized(AdCache.adCache) {
          SdkLogger.debug("BMAS:CACHE_MANAGER", "popAd unitId: $unitId, adIdentifier: $adIdentifier")
          val entries = AdCache.adCache[unitId]
          val entry = entries?.firstOrNull {
            // The isInstance check makes sure adData is an AdState before its adId is read.
            AdState::class.java.isInstance(it.adData) && it.adData.adId == adIdentifier
          }
          if (entries != null) {
            @Suppress("UNCHECKED_CAST")
            (entries as MutableCollection<AdCache.CacheEntry?>).remove(entry)
          }
          entry?.adData
        } as AdState? ?: run {
          controller.onErrorReport(ErrorMessage.COULD_NOT_GET_AD_DATA.message)
          null
        }
      // When mediaUrl and vpaid are both null, no presenter is set, and onCreate later returns
      // before any content view is set.
      if (adData != null) {
        // Only mediaUrl present gives a VideoAdPresenter in videoAdPresenter. Any vpaid gives a
        // VpaidAdPresenter in vpaidAdPresenter. At most one of the two is set.
        if (adData.mediaUrl != null && adData.vpaid == null) {
          // The controller is set as the close, reward and general listener, so all presenter
          // callbacks go to AdViewListener.
          controller.videoAdPresenter = VideoAdPresenter(controller.view, controller.context).apply {
            loadAd(adData)
            closeListener = controller
            rewardListener = controller
            listener = controller
          }
        } else if (adData.vpaid != null) {
          controller.vpaidAdPresenter = VpaidAdPresenter(controller.view, controller.context).apply {
            loadAd(adData)
            closeListener = controller
            rewardListener = controller
            listener = controller
          }
        }
      }
    }
    // Built before the presenter check; on the early return below it is never attached.
    rootLayout = RelativeLayout(this).apply {
      layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
      )
    }

    // For VPAID, the player view is registered with OMID, the session is started and the loaded
    // event is published before the view is used. Without either view the error reported above
    // has posted the finish, so nothing more is built.
    mainAdView = (controller.videoAdPresenter?.createPlayerView()
      ?: controller.vpaidAdPresenter?.let { presenter ->
        val adView = presenter.vpaidPlayer!!
        // Registration, start and the loaded event each have their own try, so a failure in one
        // still lets the later steps run.
        presenter.omidSession?.let { omSession ->
          try {
            omSession.adSession?.let { adSession ->
              SdkLogger.debug("BMAS:OMID", "registerAdView")
              adSession.registerAdView(adView)
            }
          } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
          }
          try {
            omSession.adSession?.let { adSession ->
              SdkLogger.debug("BMAS:OMID", "start")
              adSession.start()
            }
          } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
          }
          // autoPlay is true only for INTERSTITIAL slots.
          val autoPlay = presenter.adData.type == AdSlot.AdType.INTERSTITIAL
          try {
            val position = PlacementPosition.STANDALONE
            omSession.adEvents?.let { adEvents ->
              SdkLogger.debug("BMAS:OMID", "loaded")
              // The loaded event is sent only when the session passes AdSessionChecks and expects
              // the impression from native code; otherwise the throw is caught and logged.
              AdSessionChecks.check(adEvents.adSession)
              if (!adEvents.adSession.impressionExpectedFromNative()) {
                throw IllegalStateException("Impression event is not expected from the Native AdSession")
              }
              val adSession = adEvents.adSession
              val properties = JSONObject()
              try {
                properties.put("skippable", false)
                properties.put("autoPlay", autoPlay)
                properties.put("position", position)
              } catch (e: JSONException) {
                SdkLogger.error("BMAS:OMID", "VastProperties: JSON error", e)
              }
              // loadedEventSent is set only after the JS call returns, so a failed publish leaves
              // the flag false.
              if (adSession.loadedEventSent) {
                throw IllegalStateException("Loaded event can only be sent once")
              }
              // Sends the loaded event with skippable false, the autoPlay value and STANDALONE
              // position to the session's state-publisher WebView.
              JsBridge.call(adSession.statePublisher.webView(), "publishLoadedEvent", properties)
              adSession.loadedEventSent = true
            }
          } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
          }
        }
        adView
      } ?: return) as ViewGroup

    // Both controls wrap the controller, so taps and completion checks are routed through
    // AdViewListener.
    closeAndCountdownView = CloseButtonView(controller.context, AdCompletionCheck(controller))
    muteButtonView = MuteButton(controller.context, MuteToggleListener(controller))

    companionView = controller.videoAdPresenter?.createClickableView()
      ?: controller.vpaidAdPresenter?.createClickableView()

    // The add order sets the z-order: the main view is at the bottom, the hidden companion above
    // it, and the close and mute buttons on top.
    rootLayout.addView(mainAdView)
    companionView?.let {
      it.visibility = View.GONE
      rootLayout.addView(it)
    }

    rootLayout.addView(closeAndCountdownView)

    // The listener runs when insets are dispatched, after the button has been added to the layout
    // and has layout params.
    setBottomInsetListener(muteButtonView)
    rootLayout.addView(muteButtonView)

    // Add friendly obstruction if omid is available
    controller.videoAdPresenter?.omidSession?.let { omSession ->
      try {
        omSession.adSession?.let { adSession ->
          SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
          adSession.addFriendlyObstruction(closeAndCountdownView, FriendlyObstructionPurpose.CLOSE_AD, "Countdown and close ad icon")
        }
      } catch (e: Exception) {
        SdkLogger.logError(e, "BMAS:OMID", e)
      }
    }
    controller.vpaidAdPresenter?.omidSession?.let { omSession ->
      try {
        omSession.adSession?.let { adSession ->
          SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
          adSession.addFriendlyObstruction(closeAndCountdownView, FriendlyObstructionPurpose.CLOSE_AD, "Countdown and close ad icon")
        }
      } catch (e: Exception) {
        SdkLogger.logError(e, "BMAS:OMID", e)
      }
    }
    controller.videoAdPresenter?.omidSession?.let { omSession ->
      try {
        omSession.adSession?.let { adSession ->
          SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
          adSession.addFriendlyObstruction(
            muteButtonView,
            FriendlyObstructionPurpose.VIDEO_CONTROLS,
            "Mute Unmute control button",
          )
        }
      } catch (e: Exception) {
        SdkLogger.logError(e, "BMAS:OMID", e)
      }
    }
    controller.vpaidAdPresenter?.omidSession?.let { omSession ->
      try {
        omSession.adSession?.let { adSession ->
          SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
          adSession.addFriendlyObstruction(
            muteButtonView,
            FriendlyObstructionPurpose.VIDEO_CONTROLS,
            "Mute Unmute control button",
          )
        }
      } catch (e: Exception) {
        SdkLogger.logError(e, "BMAS:OMID", e)
      }
    }
    // The layout is set as content only after every view and OMID registration is in place.
    setContentView(rootLayout)
  }

  /**
   * Only the presenter that was created is released; the other is null.
   */
  override fun onDestroy() {
    controller.videoAdPresenter?.release()
    controller.vpaidAdPresenter?.release()
    super.onDestroy()
  }

  /**
   * For video ads that are not paused, the ExoPlayer is fully released here and rebuilt in
   * onResume.
   */
  override fun onPause() {
    super.onPause()
    controller.videoAdPresenter?.pauseAd()
    // VPAID pauses only when completed, not already paused, and firstQuartile is false. onResume
    // checks the same conditions.
    controller.vpaidAdPresenter?.let { presenter ->
      if (!presenter.paused && presenter.completed && !presenter.firstQuartile) {
        presenter.pauseAd()
        presenter.midpoint = true
        presenter.vpaidPlayer?.pause()
      }
    }
    controller.videoAdPresenter?.let { presenter ->
      if (!presenter.paused) {
        presenter.player?.let { player ->
          player.handler.removeCallbacks(player.progressRunnable)
          player.playerView.onPause()
          try {
            player.exoPlayer?.let { exoPlayer ->
              player.playbackPosition = exoPlayer.currentPosition
              player.currentItemIndex = exoPlayer.currentMediaItemIndex
              exoPlayer.release()
            }
            // Nulling the field is what tells onResume to build a new player.
            player.exoPlayer = null
          } catch (e: Exception) {
            player.handler.removeCallbacks(player.progressRunnable)
            player.onError(e)
          }
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Volume keys then control the music stream used for ad audio.
    volumeControlStream = AudioManager.STREAM_MUSIC
    controller.videoAdPresenter?.resumeAd()
    controller.vpaidAdPresenter?.let { presenter ->
      if (!presenter.started) {
        presenter.started = true
        presenter.vpaidPlayer?.transitionTo(3)
      }
      if (presenter.paused && presenter.completed && !presenter.firstQuartile) {
        presenter.resumeAd()
        presenter.thirdQuartile = true
        presenter.vpaidPlayer?.resume()
      }
    }
    controller.videoAdPresenter?.let { presenter ->
      if (!presenter.paused) {
        presenter.player?.let { player ->
          player.playerView.onResume()
          try {
            // An existing player is reused; a null one, released in onPause, is rebuilt with the
            // stored dataSourceFactory.
            if (player.exoPlayer == null) {
              val mediaSourceFactory = DefaultMediaSourceFactory(SdkCore.getApplicationContext())
                .setDataSourceFactory(player.dataSourceFactory)
              val exoPlayer = ExoPlayer.Builder(SdkCore.getApplicationContext())
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
              player.playerView.player = exoPlayer
              player.exoPlayer = exoPlayer
            }
            player.exoPlayer?.let { exoPlayer ->
              exoPlayer.playWhenReady = true
              exoPlayer.volume = player.volume
              exoPlayer.seekTo(player.currentItemIndex, player.playbackPosition)
              // The media item comes from the download tracker's request for videoUrl. If there is
              // no download or it has STATE_FAILED, request stays null, and the !! throws into the
              // catch below, which calls onError.
              val uri = Uri.parse(player.videoUrl)
              val download = player.downloadTracker.downloads[uri]
              var request: DownloadRequest? = null
              if (download != null && download.state != Download.STATE_FAILED) {
                request = download.request
              }
              exoPlayer.setMediaItem(request!!.toMediaItem(), false)
              exoPlayer.addListener(ExoPlayerListener(player, exoPlayer))
              exoPlayer.prepare()
              // Reposting the progress runnable balances the removeCallbacks done in onPause.
              player.handler.post(player.progressRunnable)
            }
          } catch (e: Exception) {
            player.handler.removeCallbacks(player.progressRunnable)
            player.onError(e)
          }
        }
      }
    }
  }

  /**
   * The insets are returned unchanged. The bottom margin is set only when the inset is above zero,
   * so a zero inset keeps the earlier margin; for example, a 126 px navigation bar gives
   * bottomMargin 126.
   */
  fun setBottomInsetListener(muteButton: MuteButton) {
    window.decorView.apply {
      setOnApplyWindowInsetsListener { _, windowInsets ->
        val bottom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          windowInsets.getInsets(WindowInsets.Type.systemBars()).bottom
        } else {
          @Suppress("DEPRECATION") windowInsets.systemWindowInsetBottom
        }
        if (bottom > 0) {
          (muteButton.layoutParams as RelativeLayout.LayoutParams?)?.apply {
            bottomMargin = bottom
          }
        }
        windowInsets
      }
    }
  }

  /**
   * Integer division then +1 shows whole seconds left, rounded up. Example: duration 15000 and
   * position 3200 leave 11800 ms, so 11 + 1 shows "12"; exactly 12000 ms left shows "13".
   */
  override fun updateCountdown(currentPosition: Int, duration: Int) {
    val countdown = (((duration - currentPosition) / 1000) + 1).toString()
    closeAndCountdownView.labelView.text = countdown
  }

  override fun closeAd() {
    // closeAd() ends the activity.
    finish()
  }
}
