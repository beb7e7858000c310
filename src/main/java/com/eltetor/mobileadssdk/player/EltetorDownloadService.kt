/*
 * Runs Media3 download jobs in a background service that has no foreground notification and no
 * scheduler. It takes its download manager from the shared DownloadCache object, initialising that
 * object first under a lock.
 */
package com.eltetor.mobileadssdk.player

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.offline.DownloadService.FOREGROUND_NOTIFICATION_ID_NONE
import androidx.media3.exoplayer.scheduler.Scheduler
import vast.DownloadCache

/**
 * FOREGROUND_NOTIFICATION_ID_NONE makes Media3 run this service without a foreground notification.
 */
class EltetorDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {
    override fun getDownloadManager(): DownloadManager {
        val downloadManager: DownloadManager
        // Locking on DownloadCache makes initDownloads and the read of its manager one step for
        // any thread that synchronizes on the same object.
        synchronized(DownloadCache) {
            DownloadCache.initDownloads()
            // The !! throws if the manager is still null after initialisation.
            downloadManager = DownloadCache.downloadManager!!
        }
        return downloadManager
    }

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        // Any call throws.
        throw UnsupportedOperationException()
    }

    /**
     * With no scheduler, Media3 cannot restart this service when download requirements change.
     */
    override fun getScheduler(): Scheduler? = null
}
