/*
 * Lazily builds one shared set of media3 download objects: a database provider, a size-capped disk
 * cache, an HTTP source factory, a download manager with its tracker, and a read-only cache source
 * factory. Every accessor is @Synchronized on the object, so concurrent first calls create a
 * single instance. Because the lock is reentrant, the accessors can call one another. The database
 * provider and the HTTP factory are shared by the cache, the manager and the cache source.
 */
package vast

import android.annotation.SuppressLint
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import com.eltetor.mobileadssdk.internal.SdkCore
import java.io.File
import java.util.concurrent.Executors

internal object DownloadCache {
    var downloadManager: DownloadManager? = null
        private set
    private var simpleCache: SimpleCache? = null
    private var httpDataSourceFactory: DefaultHttpDataSource.Factory? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null
    @SuppressLint("StaticFieldLeak")
    private var downloadTracker: DownloadTracker? = null
    private var databaseProvider: StandaloneDatabaseProvider? = null

    @Synchronized
    fun initDownloads(): Unit {
        // This guard makes repeated calls no-ops; downloadTracker is set only here, together with
        // the manager.
        if (downloadManager == null) {

            // The manager writes into the same SimpleCache that getCacheDataSourceFactory reads
            // from, and it runs downloads on a pool of six threads.
            downloadManager = DownloadManager(
                /* context = */ SdkCore.getApplicationContext(),
                /* databaseProvider = */ getDatabaseProvider(),
                /* cache = */ getCache(),
                /* upstreamFactory = */ getHttpDataSourceFactory(),
                /* executor = */ Executors.newFixedThreadPool(6)
            )

            downloadTracker = DownloadTracker(getHttpDataSourceFactory(), downloadManager!!)
        }
    }

    @Synchronized
    fun getCacheDataSourceFactory(): DataSource.Factory {
        if (cacheDataSourceFactory == null) {

            // A null write sink makes this source read-only: cached bytes are served and misses go
            // upstream without being stored. FLAG_IGNORE_CACHE_ON_ERROR falls back to upstream
            // when a cache read fails. DefaultDataSource lets the upstream handle local URIs as
            // well as HTTP.
            cacheDataSourceFactory = CacheDataSource.Factory().setCache(getCache())
                .setUpstreamDataSourceFactory(DefaultDataSource.Factory(SdkCore.getApplicationContext(),getHttpDataSourceFactory()))
                .setCacheWriteDataSinkFactory(null).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
        return cacheDataSourceFactory!!
    }

    @Synchronized
    fun getDatabaseProvider(): DatabaseProvider {
        if (databaseProvider == null) {

            databaseProvider = StandaloneDatabaseProvider(SdkCore.getApplicationContext())
        }

        return databaseProvider!!
    }

    @Synchronized
    fun getCache(): androidx.media3.datasource.cache.Cache {
        if (simpleCache == null) {


            val cacheDir = File(SdkCore.getApplicationContext().filesDir, "AdcorpAdVideoCache")

            // The evictor caps the cache at 100 * 1000 * 1000 = 100,000,000 bytes and drops the
            // least recently used content first. SimpleCache locks its folder, so only one
            // instance may exist for it.
            simpleCache = SimpleCache(
                cacheDir, LeastRecentlyUsedCacheEvictor(100 * 1000 * 1000L),
                getDatabaseProvider()
            )
        }

        return simpleCache!!
    }

    /**
     * Initialises the downloader on first use.
     */
    @Synchronized
    fun getDownloadTracker(): DownloadTracker {

        // Always runs initDownloads first, which guarantees downloadTracker is non-null below.
        initDownloads()

        return downloadTracker!!
    }

    @Synchronized
    fun getHttpDataSourceFactory(): DataSource.Factory {

        // The first factory is kept, so the manager, tracker and cache source share one instance.
        return httpDataSourceFactory ?: (DefaultHttpDataSource.Factory()
                .also {
                    httpDataSourceFactory = it
                })
    }


}
