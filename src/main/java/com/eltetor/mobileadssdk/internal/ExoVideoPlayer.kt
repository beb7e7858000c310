/*
 * Holds the state for playing one ad video into a PlayerView with a Media3 ExoPlayer: the player,
 * its saved position and item index, the volume, and callbacks for progress, errors, completion
 * and duration. Media goes through the cache data source factory and download tracker from
 * DownloadCache, and a runnable on the main thread polls progress.
 */
package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.ui.PlayerView
import vast.DownloadCache
import vast.DownloadTracker

internal class ExoVideoPlayer(
    val playerView: PlayerView,
    val videoUrl: String,
) {

    var exoPlayer: ExoPlayer? = null
    var playbackPosition: Long = 0L
    var currentItemIndex: Int = 0
    private var duration: Long = 0L
    private var position: Int = 0

    /**
     * Callback to be called every time playback progresses.
     */
    var onProgress: (Int) -> Unit = {}

    var onError: (Exception) -> Unit = {}

    var onComplete: () -> Unit = {}

    var onDuration: (Int) -> Unit = {}

    @Suppress("MagicNumber")
    var volume: Float = 1f

    val dataSourceFactory: DataSource.Factory = DownloadCache.getCacheDataSourceFactory()
    val downloadTracker: DownloadTracker = DownloadCache.getDownloadTracker()

    @Suppress("MagicNumber")
    val progressRunnable = object : Runnable {
        // Reports the position in milliseconds only in STATE_READY, but reposts itself every 200
        // ms in any state; the loop ends once exoPlayer is null, because the repost sits inside
        // let.
        override fun run() {
            exoPlayer?.let {
            if (it.playbackState == Player.STATE_READY) {
                onProgress(it.currentPosition.toInt())
            }
            handler.postDelayed(this, 200) // update every 200ms
        }
        }
    }

    val handler = Handler(Looper.getMainLooper())

    companion object {
        // Rebuilds a MediaItem from a download's id, uri, custom cache key, MIME type and stream
        // keys, so playback finds the same cache entry.
        fun DownloadRequest.toMediaItem(): MediaItem {
            return MediaItem.Builder()
                .setMediaId(id)
                .setUri(uri)
                .setCustomCacheKey(customCacheKey)
                .setMimeType(mimeType)
                .setStreamKeys(streamKeys)
                .build()
        }
    }
}
