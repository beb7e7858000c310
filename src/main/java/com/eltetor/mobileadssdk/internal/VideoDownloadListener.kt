/*
 * Waits for one media file's download through the preloader's tracker and completes a deferred
 * URI. On success it yields this file's URI, and on failure it moves the preloader to its next
 * video and yields that request's URI, or null when none is left.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import androidx.media3.exoplayer.offline.Download.STATE_COMPLETED
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.SdkLogger
import vast.DownloadTracker
import vast.MediaFile
import vast.VideoPreloader

internal class VideoDownloadListener(
    private val preloader: VideoPreloader,
    private val media: MediaFile,
    private val deferredUri: CompletableDeferred<Uri?>
) : DownloadTracker.DownloadListener {
    /**
     * Runs on every tracker change but acts only when this file's download has completed. It
     * unregisters first so later changes cannot complete the deferred again; media.uri must be
     * non-null or the !! throws.
     */
    override fun onDownloadChanged() {
        if (preloader.downloadTracker.downloads[media.uri!!]?.state == STATE_COMPLETED) {
            preloader.downloadTracker.listeners.remove(this)
            CoroutineScope(preloader.preloadDispatcher).launch {
                deferredUri.complete(media.uri)
            }
        }
    }

    /**
     * Logs the failure with the file's url and unregisters before it requests the next video, so
     * only the new request can complete the deferred.
     */
    override fun onError(e: Exception) {
        SdkLogger.error("BMAS", ErrorMessage.COULD_NOT_DOWNLOAD_VIDEO.format(media.url), e)

        preloader.downloadTracker.listeners.remove(this)
        preloader.currentVideo = preloader.getNextVideo()

        CoroutineScope(preloader.preloadDispatcher).launch {
            val downloadUri = preloader.currentVideo?.let {
                withContext(preloader.preloadDispatcher) {
                    VideoRequest(preloader, it)()
                }
            }
            deferredUri.complete(downloadUri)
        }
    }
}
