/*
 * Turns playback callbacks for a video ad into tracker URL hits, event-bus events and OMID media
 * events. loadAd comes first: it sets adData and trackingId, picks the companion creative,
 * registers the bus listener and a settings observer that drives mute state, and creates the OMID
 * session when there are verifications. Later calls such as trackStart, the quartile methods,
 * pauseAd and resumeAd read that state. Each OMID call is wrapped so that an exception is only
 * logged and does not stop the method. trackProgress takes the current position, shows the icon
 * once and later posts its removal, both on the main thread.
 */
package vast

import logging.SdkLogger
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.MuteListener
import com.eltetor.mobileadssdk.internal.BaseAdPresenter
import com.eltetor.mobileadssdk.internal.ClickForwarder
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.EventBus
import com.eltetor.mobileadssdk.internal.IconClickListener

internal abstract class AdPresenter(view: VideoAdView, context: Context) : BaseAdPresenter(view, context) {

    /**
     * Set when the icon is first shown and never reset in this class, so the icon view trackers
     * fire at most once per presenter.
     */
    private var iconShown = false
    var listener: ProgressListener? = null
    var finished = false
    var videoStarted = false

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * Declared final, so subclasses cannot change the order: base handling first, then OMID
     * complete, then the icon check.
     */
    final override fun onVideoCompleted() {
        super.onVideoCompleted()
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "complete")
                    it.session.prepare()
                    it.session.events.send("complete")
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
        // Passing duration runs the icon check at the end position. For example, with offset 5000,
        // duration 3000 and a 15000 ms video, a shown icon gets its clear posted, and an icon
        // never shown is shown now because 15000 >= 5000.
        trackProgress(duration)
    }

    override fun markMuted() {
        super.markMuted()
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    // isMuted is fixed to true here, so volumeChange always receives 0f.
                    val isMuted = true
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: $isMuted") 
                    it.volumeChange(
                        if (isMuted) 0f
                        else 1f
                    )
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    override fun markPaused() {
        super.markPaused()
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "skipped")
                    it.session.prepare()
                    it.session.events.send("skipped")
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    override fun markUnmuted() {
        super.markUnmuted()
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    // isMuted is fixed to false here, so volumeChange always receives 1f.
                    val isMuted = false
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: $isMuted") 
                    it.volumeChange(
                        if (isMuted) 0f
                        else 1f
                    )
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * Nothing happens before currentPosition reaches asset.offset. After that the icon is shown
     * once, and icons are cleared from offset + duration onwards. For example, offset 5000 and
     * duration 3000 show at 5000 and clear from 8000. The clear is posted again on every later call.
     */
    fun trackProgress(currentPosition: Int) {
        adData.icon?.let { asset ->
            if (!iconShown) {
                if (currentPosition >= asset.offset) {
                    iconShown = true
                    // The show runs on the main looper whatever thread calls trackProgress, while
                    // the view trackers fire at once on the calling thread without waiting for the
                    // posted show.
                    Handler(Looper.getMainLooper()).post { showIconWithClick(this, asset) }
                    TrackingEvent.TrackingEventDispatcher.fireProgressEvents(asset.viewTrackers, asset.parentVastAdData)
                }
            } else if (asset.duration != -1 && currentPosition >= asset.offset + asset.duration) {
                Handler(Looper.getMainLooper()).post { hideIcon(this) }
            }
        }
    }
    
    private fun showIconWithClick(adPresenter: AdPresenter, iconData: IconCreative) {
        val resource = iconData.vastResource
        val clickListener = IconClickListener(adPresenter)
        // The icon view is created once and cached on the resource
        var iconView = resource.resourceView as IconLayout?
        if (iconView == null) {
            // Clicks on the icon reach this presenter through ClickForwarder and IconClickListener.
            iconView = IconLayout(adPresenter.context, resource, ClickForwarder(clickListener))
            resource.resourceView = iconView
        }
        adPresenter.view.addIconView(iconView)
    }

    private fun hideIcon(adPresenter: AdPresenter) {
        adPresenter.view.clearIcons()
    }

    open fun loadAd(ad: AdState) {
        adData = ad
        trackingId = ad.adId

        // For full-screen formats the creative that best fits the screen wins
        companionCreative = if (ad.creatives.isNotEmpty()) {
            var best: CompanionCreative? = null
            for (item in ad.creatives) {
                // Strict > keeps the earlier creative on a tie, and the first item is taken while
                // best is null, so scores 3, 5, 5 pick the second. Interstitial and rewarded ads
                // score against the current screen height and width, and other types pass -1 for
                // both.
                if (best == null ||
                    item.computeScore(
                        if (ad.type == AdSlot.AdType.INTERSTITIAL || ad.type == AdSlot.AdType.REWARDED) ScreenSize.getCurrentHeight() else -1,
                        if (ad.type == AdSlot.AdType.INTERSTITIAL || ad.type == AdSlot.AdType.REWARDED) ScreenSize.getCurrentWidth() else -1
                    ) >
                    best.computeScore(
                        if (ad.type == AdSlot.AdType.INTERSTITIAL || ad.type == AdSlot.AdType.REWARDED) ScreenSize.getCurrentHeight() else -1,
                        if (ad.type == AdSlot.AdType.INTERSTITIAL || ad.type == AdSlot.AdType.REWARDED) ScreenSize.getCurrentWidth() else -1
                    )) {
                    best = item
                }
            }
            best
        } else {
            null
        }
        icon = ad.icon
        // Null when the ad has no VPAID part, so the check below then depends on mediaUrl alone.
        contentView = ad.vpaid?.let { it.webView }
    
        // With neither a media URL nor VPAID content, only the failure is reported. No
        // listener or observer is registered, though OMID may still be set up below.
        if (ad.mediaUrl == null && contentView == null) {
            reportShowFailure(ErrorMessage.MEDIA_URL_AND_VPAID_MISSING.message)
        } else {
             // The listener is registered only once
             val registered = synchronized(EventBus.listenersById) {
                 EventBus.listenersById.values.any { list ->
                     list.any { it.get() === listenerToken }
                 }
             }
             if (!registered) {
                EventBus.addListener(listenerToken, trackingId)
            }

            settingsContentObserver = SettingsContentObserver(android.os.Handler(android.os.Looper.getMainLooper()))
            val muteListener = MuteListener(this)
            settingsContentObserver.callback = muteListener
            // Calling the listener once with the observer's current flag applies the starting mute
            // state before any settings change is reported.
            muteListener.invoke(settingsContentObserver.isMuted)
            // Passing true watches every URI beneath Settings.System.CONTENT_URI, not just the
            // root.
            context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver)
        }

        // OMID is created only when there are verifications. Otherwise any earlier session stays
        // in place.
        if (ad.verifications.isNotEmpty()) {
            omidSession = OmidSession(ad)
        }
    }

    /**
     * Pause trackers and the OMID pause are sent only while completed is false.
     */
    open fun pauseAd() {
        if (!completed) {
            TrackingEvent.TrackingEventDispatcher.fireProgressEvents(adData.pauseTrackers, adData, adPosition)
        }
        if (!completed) {
            omidSession?.let {
                try {
                    it.mediaEvents?.let {
                        SdkLogger.debug("BMAS:OMID", "pause")
                        it.session.prepare()
                        it.session.events.send("pause")
                    }
                } catch (e: Exception) {
                    SdkLogger.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    open fun resumeAd() {
        clickTracked = false
        // Both flags are booleans, so flipping the instance flag when they differ makes it equal
        // the shared one. For example, instance false and shared true leads to callback(true).
        if (settingsContentObserver.isMuted != SettingsContentObserver.isMuted) {
            settingsContentObserver.isMuted = !settingsContentObserver.isMuted
            settingsContentObserver.callback?.invoke(settingsContentObserver.isMuted)
        }
        // rendered is set before dispatching, so later resumes skip AD_OPENED while it stays true.
        if (!rendered) {
            rendered = true
            EventBus.dispatchEvent(trackingId, EventBus.AdEvent.AdEventType.AD_OPENED)
        }
        if (!completed) {
            TrackingEvent.TrackingEventDispatcher.fireProgressEvents(adData.resumeTrackers, adData, adPosition)
        }
        if (!completed) {
            omidSession?.let {
                try {
                    it.mediaEvents?.let {
                        SdkLogger.debug("BMAS:OMID", "resume")
                        it.session.prepare()
                        it.session.events.send("resume")
                    }
                } catch (e: Exception) {
                    SdkLogger.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    fun trackFirstQuartile() {
        // Only trackers whose percent equals exactly 0.25f fire here. trackMidpoint and
        // trackThirdQuartile do the same for 0.5f and 0.75f, so trackers at any other percent are
        // never fired by these three methods.
        PercentTrackingEvent.Utils.fireTrackingEvents(adData.percentTrackers.filter { it.percent == 0.25f }, adData, adPosition)
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "firstQuartile")
                    it.session.prepare()
                    it.session.events.send("firstQuartile")
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackMidpoint() {
        PercentTrackingEvent.Utils.fireTrackingEvents(adData.percentTrackers.filter { it.percent == 0.5f }, adData, adPosition)
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "midpoint")
                    it.session.prepare()
                    it.session.events.send("midpoint")
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackStart() {
        videoStarted = true
        // Only time trackers at offset 0 fire. The first flag is true for interstitials only, and
        // the second for both interstitial and rewarded ads.
        TrackingEvent.TrackingEventDispatcher.fireEvents(adData.timeTrackers.filter { it.offsetMillis == 0 }, adData.universalAdId, adData.adSystem, 0, adData.mediaUrl, adData.type == AdSlot.AdType.INTERSTITIAL, adData.type == AdSlot.AdType.INTERSTITIAL || adData.type == AdSlot.AdType.REWARDED)
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "start")
                    // duration is divided by 1000 as a float, so 15000 becomes 15.0f.
                    it.start(duration / 1000f, if (adData.muted) 0f else 1f)
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
        // Dispatched after the OMID block, so AD_VIDEO_STARTED goes out even when the OMID start
        // throws.
        EventBus.dispatchEvent(trackingId, EventBus.AdEvent.AdEventType.AD_VIDEO_STARTED)
    }

    fun trackThirdQuartile() {
        PercentTrackingEvent.Utils.fireTrackingEvents(adData.percentTrackers.filter { it.percent == 0.75f }, adData, adPosition)
        omidSession?.let {
            try {
                it.mediaEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "thirdQuartile")
                    it.session.prepare()
                    it.session.events.send("thirdQuartile")
                }
            } catch (e: Exception) {
                SdkLogger.logError(e, "BMAS:OMID", e)
            }
        }
    }
}
