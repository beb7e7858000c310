/*
 * Mirrors the Media3 DownloadManager's downloads into a URI-keyed map and passes each change on to
 * DownloadListeners. The map is seeded from the download index at construction, and the manager's
 * listener then keeps it current; a failed download goes to onError, and every other change or
 * removal goes to onDownloadChanged. As a DownloadHelper.Callback, it turns a prepared helper into
 * a download request for the download service and releases the helper either way.
 */
package vast

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import com.eltetor.mobileadssdk.internal.SdkCore
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import java.io.IOException

/**
 * The video downloads of the SDK: the state of each download by URI (kept from the download
 * manager), the listeners told of each change, and the DownloadHelper of the video being prepared,
 * whose prepared request is handed to EltetorDownloadService.
 */
internal class DownloadTracker(val dataSourceFactory: DataSource.Factory, downloadManager: DownloadManager) : DownloadHelper.Callback {
    interface DownloadListener {
        fun onDownloadChanged()
        fun onError(e: Exception)
    }

    val downloads = HashMap<Uri, Download>()
    /**
     * A copy-on-write list, so listeners can be added or removed while a change is being
     * delivered.
     */
    val listeners = java.util.concurrent.CopyOnWriteArrayList<DownloadListener>()
    var helper: DownloadHelper? = null

    init {
        // A failure while reading the index is swallowed and leaves whatever downloads were read
        // before it; use closes the cursor either way.
        runCatching {
            downloadManager.downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) downloads[cursor.download.request.uri] = cursor.download
            }
        }
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) {
                downloads[download.request.uri] = download
                // A failed download without an exception still reaches onError, with a generic
                // IOException.
                if (download.state == Download.STATE_FAILED) {
                    listeners.forEach { it.onError(finalException ?: IOException("Download failed")) }
                } else {
                    listeners.forEach { it.onDownloadChanged() }
                }
            }

            override fun onDownloadRemoved(manager: DownloadManager, download: Download) {
                downloads.remove(download.request.uri)
                listeners.forEach { it.onDownloadChanged() }
            }
        })
    }

    override fun onPrepared(helper: DownloadHelper) {
        val request = helper.getDownloadRequest(null)
        DownloadService.sendAddDownload(SdkCore.getApplicationContext(), EltetorDownloadService::class.java, request, false)
        // Released only after the request is built, since building it needs the prepared helper.
        helper.release()
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        listeners.forEach { it.onError(e) }
        helper.release()
    }
}
