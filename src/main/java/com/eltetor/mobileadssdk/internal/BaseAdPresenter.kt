/*
 * Holds the state of one fullscreen ad and turns playback, click and close events into VAST
 * tracker requests, OMID session calls and EventBus events keyed by trackingId. Subclasses call
 * the mark methods, trackImpression, onVideoCompleted and finishAd as playback moves on, and each
 * of these reads adData and adPosition at call time. Click paths that check the clickTracked flag
 * count only the first click. release and finishAd both clear adSession after finishing it, so the
 * OMID session is finished at most once between them.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import logging.SdkLogger
import vast.AdShowFailedListener
import vast.CompanionView
import vast.VideoAdView
import vast.SettingsContentObserver
import vast.OmidSession
import vast.TrackingEvent.TrackingEventDispatcher
import vast.AdState
import vast.IconCreative
import vast.CompanionCreative

/**
 * Tracking and event dispatch for one fullscreen ad; adData and settingsContentObserver
 * are lateinit and must be assigned before any method that reads them runs.
 */
internal abstract class BaseAdPresenter(
    val view: VideoAdView,
    val context: Context
) {

    /**
     * Read by IconClickListener for the icon's click trackers and its fallback click-through URL.
     */
    var icon: IconCreative? = null
    lateinit var adData: AdState
    /**
     * Stays -1 until assigned; bus events are dispatched with whatever value it holds.
     */
    var trackingId: Int = -1
    /**
     * Only the first click fires click trackers, dispatches AD_CLICKED and opens the URL.
     */
    var clickTracked = false

    var contentView: VpaidWebView? = null

    /**
     * the companion creative this player shows after the video
     */
    var companionCreative: CompanionCreative? = null

    /**
     * ad position passed to the trackers
     */
    var adPosition: Int? = null

    /**
     * position passed to the completion trackers
     */
    var duration: Int = -1

    /**
     * markPaused sets this flag, and this class never clears it.
     */
    var paused: Boolean = false

    /**
     * CompletionListener sets this before calling onVideoCompleted, so completion handling runs
     * once.
     */
    var completed: Boolean = false

    internal var rendered: Boolean = false

    var omidSession: OmidSession? = null

    /**
     * Marks this presenter's EventBus registrations; release removes every reference whose get()
     * returns this exact object.
     */
    val listenerToken: AdShowFailedListener =
        AdShowFailedListener(this)

    /**
     * Once true, onVideoCompleted skips both the view close and the companion's creative-view
     * trackers; this class never resets it.
     */
    var companionFailed: Boolean = false

    var closeListener: OnCloseListener? = null

    var rewardListener: OnRewardListener? = null

    lateinit var settingsContentObserver: SettingsContentObserver

    /**
     * Returns the companion view for companionCreative, building it and caching it on the resource
     * on the first call. Clicks go to clickHandler and load errors go to errorHandler.
     */
    fun createClickableView(): CompanionView? {
        // No companion view is built without both a companion creative and a resource.
        val creative = companionCreative ?: return null
        val resource = creative.vastResource

        val clickHandler: (String?, Point?) -> Unit = { url, point ->
            if (!clickTracked) {
                clickTracked = true

                // Reads the field again rather than using the captured creative, so the trackers
                // come from whichever creative is set at click time.
                companionCreative?.let {
                    TrackingEventDispatcher.fireProgressEvents(it.clickTrackers, it.parentVastAdData, clickPos = point)
                }

                EventBus.dispatchEvent(
                    trackingId,
                    EventBus.AdEvent.AdEventType.AD_CLICKED
                )

                // Falls back to the companion's click-through URL when the click carries no URL.
                openClickUrl(url ?: companionCreative?.clickThroughUrl)
            }
        }

        // The view is cached on the resource, so later calls reuse it with the first click
        // listener.
        val view = (resource.resourceView as CompanionView?) ?: CompanionView(
            context,
            resource,
                ClickListenerAdapter(clickHandler)
        )
            .apply { resource.resourceView = this }

        // Sets companionFailed, which stops onVideoCompleted from closing the view.
        val errorHandler: (String) -> Unit = {
            TrackingEventDispatcher.fireProgressEvents(
                adData.errorTrackers,
                adData,
                adPosition,
                err = VastErrorCode.UNABLE_TO_FETCH_COMPANION
            )
            companionFailed = true
            SdkLogger.warn("BMAS", it)
        }

        // Each call adds another handler, whether the view is new or reused.
        view.loadListeners.add(errorHandler)

        return view
    }

    interface OnCloseListener {
        fun onClose()
    }

    interface OnRewardListener {
        fun onReward()
    }

    /**
     * Tears down the presenter in order: EventBus registrations, then the settings observer, then
     * the OMID session.
     */
    fun release() {
        // release session tokens
        synchronized(EventBus.listenersById) {
            // Entries whose reference resolves to this token are removed, with the lock held on
            // the listeners map.
            val entries = EventBus.listenersById.entries.iterator()
            // Removal goes through the iterators, which avoids ConcurrentModificationException
            // while walking the map and its lists.
            while (entries.hasNext()) {
                val entry = entries.next()
                val iterator = entry.value.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.get() === listenerToken) {
                        iterator.remove()
                    }
                }

                // An id with no listeners left is dropped from the map.
                if (entry.value.isEmpty()) entries.remove()
            }
        }

        // Throws if settingsContentObserver was never assigned.
        context.contentResolver.unregisterContentObserver(settingsContentObserver)

        try {
            // Finish failures are logged, not thrown; once cleared, finishAd does not finish the
            // session again.
            omidSession?.adSession?.run {
                SdkLogger.info("BMAS:OMID", "finish")
                finish()
            }
            // If finish() throws, control jumps to the catch and adSession stays set, so a later
            // finishAd tries to finish it again.
            omidSession?.adSession = null
        } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
        }
    }

    /**
     * Order: impression trackers at the current adPosition, then OMID impressionOccurred, then
     * AD_IMPRESSION.
     */
    fun trackImpression() {
        // OMID failures are logged, so the impression event is still dispatched.
        TrackingEventDispatcher.fireProgressEvents(adData.impressionTrackers, adData, adPosition)

        try {
            omidSession?.adEvents?.run {
                SdkLogger.info("BMAS:OMID", "impressionOccurred")
                impressionOccurred()
            }
        } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
        }

        EventBus.dispatchEvent(
            trackingId,
            EventBus.AdEvent.AdEventType.AD_IMPRESSION
        )
    }

    // AdState.muted holds the muted state.
    open fun markMuted() {
        // Inside run, muted and muteTrackers refer to adData, and this is passed as the ad data.
        adData.run {
            muted = true
            TrackingEventDispatcher.fireProgressEvents(muteTrackers, this, adPosition)
        }
    }

    /**
     * Fires the pause trackers at adPosition; VideoAdPresenter overrides this to also release the
     * player and end the ad.
     */
    open fun markPaused() {
        paused = true
        TrackingEventDispatcher.fireProgressEvents(adData.pauseTrackers, adData, adPosition)
    }

    open fun markUnmuted() {
        adData.run {
            muted = false
            TrackingEventDispatcher.fireProgressEvents(unmuteTrackers, this, adPosition)
        }
    }

    /**
     * Only dispatches AD_SHOW_FAILED with the message; it neither stops nor closes the ad.
     */
    fun reportShowFailure(message: String?) {
        EventBus.dispatchEvent(
            trackingId,
            EventBus.AdEvent.AdEventType.AD_SHOW_FAILED,
            message
        )
    }

    /**
     * Order: complete trackers, AD_VIDEO_COMPLETED, AD_USER_REWARDED, optional companion handling,
     * then rewardListener. If duration was never set, the trackers receive -1.
     */
    open fun onVideoCompleted() {
        // Complete trackers get the duration, not adPosition.
        TrackingEventDispatcher.fireProgressEvents(adData.completeTrackers, adData, duration)

        EventBus.dispatchEvent(
            trackingId,
            EventBus.AdEvent.AdEventType.AD_VIDEO_COMPLETED
        )

        // Completion always also dispatches the reward event.
        EventBus.dispatchEvent(
            trackingId,
            EventBus.AdEvent.AdEventType.AD_USER_REWARDED
        )

        // A local copy lets the null check and the later uses see the same creative, even if the
        // field changes meanwhile.
        val companionCreative = companionCreative
        // The close is posted, so it runs on the main thread after this method returns;
        // creative-view trackers fire first.
        if (companionCreative != null && !companionFailed) {
            // Close the view on the main thread
            Handler(Looper.getMainLooper()).post {
                this.closeViewAction()
            }

            // Fire the companion's creative view trackers
            TrackingEventDispatcher.fireProgressEvents(companionCreative.creativeViewTrackers, companionCreative.parentVastAdData)
        }

        // Called for every ad type, after the companion handling.
        rewardListener?.onReward()
    }

    /**
     * Nothing here guards against repeat calls: each call fires the close trackers, AD_CLOSED and
     * onClose again, and only the OMID finish happens once.
     */
    open fun finishAd() {
        // Close trackers fire before the OMID finish, the AD_CLOSED event and the close listener.
        TrackingEventDispatcher.fireProgressEvents(adData.closeTrackers, adData, adPosition)

        try {
            omidSession?.adSession?.run {
                SdkLogger.info("BMAS:OMID", "finish")
                finish()
            }
            omidSession?.adSession = null
        } catch (e: Exception) {
            SdkLogger.logError(e, "BMAS:OMID", e)
        }

        EventBus.dispatchEvent(
            trackingId,
            EventBus.AdEvent.AdEventType.AD_CLOSED
        )

        closeListener?.onClose()
    }

    /**
     * Opens the click URL in a Custom Tab, or logs when it is empty
     *
     * @param url                               action url
     */
    fun openClickUrl(url: String?) {
        // Null or empty URLs are only logged; nothing is launched.
        if (url.isNullOrEmpty()) {
            SdkLogger.debug("BMAS", ErrorMessage.CLICK_URL_IS_EMPTY.format(url))
        } else {
            // A default builder, so the tab uses the browser's standard appearance.
            val customTabsIntent = CustomTabsIntent.Builder().build()
            launchCustomTab(customTabsIntent, context, Uri.parse(url))
        }
    }

    /**
     * Posted from onVideoCompleted, so view.onClose runs on the main thread.
     */
    private fun closeViewAction() {
        this.view.onClose()
    }

    companion object {
        @JvmStatic
        fun launchCustomTab(customTabsIntent: CustomTabsIntent, context: Context, uri: Uri?) {
            // A null Uri launches nothing.
            uri ?: return
            customTabsIntent.launchUrl(context, uri)
        }
    }
}
