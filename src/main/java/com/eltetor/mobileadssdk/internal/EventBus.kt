/*
 * Routes ad events to listeners grouped by an integer id, and holds each listener only through a
 * weak reference, so registering does not keep it alive. addListener adds a reference to the id's
 * bucket and schedules a cleanup on the main looper. The cleanup drops cleared references and
 * empty buckets, then runs again every five minutes while any bucket remains. Every method reads
 * and changes the map while synchronized on the map itself. dispatchEvent builds one AdEvent and
 * hands it to each live listener for that id, in the order they were added, on the caller's
 * thread.
 */
package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference

object EventBus {
    /**
     * Public map of id to weak listener references; code outside this object that touches it
     * should lock on the map too, as every method here does.
     */
    val listenersById = mutableMapOf<Int, MutableList<WeakReference<AdEventListener>>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reschedules itself in five-minute steps and stops once purging leaves no ids.
     */
    private val cleanupTask = object : Runnable {
        override fun run() {
            synchronized(listenersById) {
                purgeDeadListeners()
                if (listenersById.isEmpty()) mainHandler.removeCallbacks(this)
                else mainHandler.postDelayed(this, 5 * 60_000)
            }
        }
    }

    private fun purgeDeadListeners() {
        synchronized(listenersById) {
            val entries = listenersById.iterator()
            while (entries.hasNext()) {
                val entry = entries.next()
                val references = entry.value.iterator()
                // A reference whose listener has been garbage collected returns null from get()
                // and is dropped here.
                while (references.hasNext()) if (references.next().get() == null) references.remove()
                if (entry.value.isEmpty())
                    entries.remove()
            }
        }
    }

    class AdEvent(val type: AdEventType, val message: String?, val value: Int) {
        enum class AdEventType {
            AD_OPENED,
            AD_CLOSED,
            AD_IMPRESSION,
            AD_CLICKED,
            AD_SHOW_FAILED,
            AD_LOADED,
            AD_LOAD_FAILED,
            AD_USER_REWARDED,
            AD_VIDEO_STARTED,
            AD_VIDEO_COMPLETED
        }
    }

    interface AdEventListener {
        fun onEvent(event: AdEvent)
    }

    /**
     * An id with no bucket does nothing; a cleared reference is skipped without being removed.
     */
    fun dispatchEvent(
        id: Int,
        eventType: AdEvent.AdEventType,
        message: String? = null,
        value: Int = Log.INFO,
    ) {
        val event = AdEvent(eventType, message, value)
        synchronized(listenersById) {
            listenersById[id]?.forEach { it.get()?.onEvent(event) }
        }
    }

    fun addListener(receiver: AdEventListener, id: Int) {
        synchronized(listenersById) {
            val weakRef = WeakReference(receiver)
            val bucket = listenersById.getOrPut(id) { mutableListOf() }
            bucket.add(weakRef)

            // The delay is 5 × 60,000 = 300,000 ms, so the first purge runs five minutes after
            // this registration.
            mainHandler.postDelayed(cleanupTask, 5 * 60_000)
        }
    }
}
