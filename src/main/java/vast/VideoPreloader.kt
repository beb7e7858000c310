package vast

import android.os.Handler
import android.os.HandlerThread
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Preloads video files in the background for ad playback.
 * Filters video files by MIME type and orders them by score for the current screen size.
 *
 * @property downloadTracker The [vast.DownloadTracker] of the SDK's video downloads.
 * @property sortedVideoFiles Queue of video files ordered by score.
 * @property currentVideo The current video file.
 * @property preloadThread The preloading thread; the loader quits it once it has the video.
 * @property preloadDispatcher Coroutine dispatcher running on the preloading thread.
 * @constructor Initializes the preloader with a list of media files.
 *
 * @param mediaFiles The list of media files to preload.
 */
internal class VideoPreloader(mediaFiles: java.util.ArrayList<vast.MediaFile>) {
    val downloadTracker: DownloadTracker = DownloadCache.getDownloadTracker()
    private val sortedVideoFiles: ArrayDeque<vast.MediaFile> = filterAndSortVideos(mediaFiles)
    /**
     * The download tracker and the sorted queue are set before this line because property
     * initializers run in order.
     */
    var currentVideo: vast.MediaFile? = sortedVideoFiles.removeFirstOrNull()
    val preloadThread = HandlerThread("VideoPreloadingThread").apply {
        // A new thread is never alive, so it is always started here. Its looper is only
        // available once it runs.
        if (!isAlive) start()
    }
    val preloadDispatcher: HandlerDispatcher = Handler(preloadThread.looper).asCoroutineDispatcher()

    /**
     * Compares two video files based on their score relative to screen size and compatibility.
     *
     * @param screenWidth The screen width in pixels.
     * @param screenHeight The screen height in pixels.
     * @param a The first video file.
     * @param b The second video file.
     * @return A negative number if a scores lower than b, 0 if equal, a positive number otherwise.
     */
    private fun compareVideoFiles(
        screenWidth: Int,
        screenHeight: Int,
        a: vast.MediaFile,
        b: vast.MediaFile
    ): Int {
        fun score(file: vast.MediaFile): Double {
            return vast.ScoreUtils.calculateScore(
                file.width, file.height, screenWidth, screenHeight, file.mimeType, file.bitrate
            )
        }
        val scoreA = score(a)
        val scoreB = score(b)
        // Lower scores sort first, and equal scores keep their order. For example, scores 0.4 and
        // 0.7 give -1, placing 0.4 ahead.
        return scoreA.compareTo(scoreB)
    }

    /**
     * Filters video files by MIME type and sorts them by score for the current screen size.
     *
     * @param allVideos The list of all available video files.
     * @return The filtered and sorted queue of video files.
     */
    private fun filterAndSortVideos(allVideos: java.util.ArrayList<vast.MediaFile>): ArrayDeque<vast.MediaFile> {
        // The screen size is read once, so every file is scored against the same dimensions.
        val screenHeight = vast.ScreenSize.getCurrentHeight()
        val screenWidth = vast.ScreenSize.getCurrentWidth()
        // Files with no MIME type, or one not containing "video", are dropped before scoring.
        return ArrayDeque(
            allVideos
                .filter { it.mimeType?.contains("video") == true }
                .sortedWith { a, b -> compareVideoFiles(screenWidth, screenHeight, a, b) }
        )
    }

    /** Downloads the video into the SDK's cache; its local URI, or null when no video could be had. */
    suspend fun requestVideo(video: vast.MediaFile) = com.eltetor.mobileadssdk.internal.VideoRequest(this, video)()

    fun getNextVideo(): vast.MediaFile? = sortedVideoFiles.removeFirstOrNull()
}
