/*
 * Caches ad states per unit id, each paired with a weak reference to its owner. An entry becomes
 * reusable once its owner has been garbage collected. Both operations lock the map itself.
 */
package vast

import com.eltetor.mobileadssdk.internal.AdSlot
import com.eltetor.mobileadssdk.internal.EltetorAdImpl
import java.lang.ref.WeakReference
import logging.SdkLogger

internal object AdCache {
    val adCache = mutableMapOf<String, ArrayList<CacheEntry>>()

    /**
     * Takes the first entry that holds an AdState and whose owner is gone, removes it from the
     * list, and returns its data, or null when no entry qualifies.
     */
    fun popUnusedAd(unitId: String): AdSlot? {
        synchronized(adCache) {
            val unusedAds = adCache[unitId]
            val unusedEntry: CacheEntry? = unusedAds?.firstOrNull {
                (it.adData is AdState && it.ownerRef.get() == null)
            }

            if (unusedAds != null && unusedEntry != null) {
                unusedAds.remove(unusedEntry)
            }

            SdkLogger.log("BMAS:CACHE_MANAGER", "popUnusedAd unitId: $unitId, is adData returned: ${(unusedEntry?.adData != null)}")

            return unusedEntry?.adData
        }
    }

    fun putAd(
        unitId: String,
        adData: AdState,
        owner: EltetorAdImpl
    ) {
        synchronized(adCache) {
            SdkLogger.log("BMAS:CACHE_MANAGER", "putAd unitId: $unitId, adIdentifier: ${adData.adId}")

            // The list for a unit id is created on its first put.
            if (adCache[unitId] == null) adCache[unitId] = arrayListOf()
            adCache[unitId]?.add(
                CacheEntry(
                    WeakReference<Any>(owner),
                    adData
                )
            )
        }
    }

    class CacheEntry(
        val ownerRef: WeakReference<Any>,
        val adData: AdSlot
    )
}
