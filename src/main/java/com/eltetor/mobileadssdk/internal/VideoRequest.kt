/*
 * Resolves a playable Uri for a media file through the preloader's download tracker. A completed
 * cached download returns at once. Otherwise a download for the preloader's current video is
 * queued, and the call suspends until a VideoDownloadListener completes the deferred. The
 * tracker's downloads map, listener list and helper are shared across requests, so every uncached
 * call adds a listener and may replace the helper.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download.STATE_COMPLETED
import androidx.media3.exoplayer.offline.Download.STATE_FAILED
import androidx.media3.exoplayer.offline.DownloadHelper
import kotlinx.coroutines.CompletableDeferred
import logging.SdkLogger
import vast.MediaFile
import vast.VideoPreloader

internal class VideoRequest(
    private val preloader: VideoPreloader,
    private val video: MediaFile
) {
    /**
     * Returns video.uri at once when its download is complete. Otherwise it downloads
     * preloader.currentVideo, not necessarily video, and suspends until a listener delivers a URI.
     */
    suspend operator fun invoke(): Uri? {
        // video.uri must be non-null, or the !! throws; the lookup is by Uri key in the tracker's
        // downloads map.
        val cached = preloader.downloadTracker.downloads[video.uri!!]

        // video exists on disk
        if (cached?.state == STATE_COMPLETED) {
            return video.uri
        }

        // Completed only by the VideoDownloadListener registered below, which may complete it with
        // a later video's URI or null.
        val deferred = CompletableDeferred<Uri?>()

        // video not in cache, make a request to download it
        preloader.currentVideo?.let { nextVideo ->
            preloader.downloadTracker.listeners.add(VideoDownloadListener(preloader, nextVideo, deferred))

            // MediaItem.fromUri sets localConfiguration.uri to this same Uri, so the
            // queued-download lookup below uses nextVideo.uri.
            val item = MediaItem.fromUri(nextVideo.uri!!)
            SdkLogger.debug("BMAS", "Downloading video ${nextVideo.url}")

            // if the video already exists or has been added to the downloader, it will not be added again
            val queuedVideo = preloader.downloadTracker.downloads[item.localConfiguration?.uri]
            // Avoids queuing a second download for the same item, but a failed one is retried.
            if (queuedVideo == null || queuedVideo.state == STATE_FAILED) {
                // This overwrites the tracker's helper, so only the most recently queued item's
                // helper stays referenced.
                preloader.downloadTracker.helper = DownloadHelper.forMediaItem(
                    SdkCore.getApplicationContext(),
                    item,
                    DefaultRenderersFactory(SdkCore.getApplicationContext()),
                    preloader.downloadTracker.dataSourceFactory
                )

                // downloadTracker is the prepare callback that carries the request on.
                preloader.downloadTracker.helper?.prepare(preloader.downloadTracker)
            }
        }

        // Cancelling the calling coroutine cancels this wait.
        return deferred.await()
    }
}
