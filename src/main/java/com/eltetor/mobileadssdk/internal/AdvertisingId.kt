/*
 * Looks up the device's advertising ID on the IO dispatcher, because the Play services lookup
 * blocks and must not run on the main thread. It returns either the real ID or a fixed fallback
 * string, and logs the reason whenever it falls back.
 */
package com.eltetor.mobileadssdk.internal

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.SdkLogger

/**
 * Retrieves the advertising ID, or an all-zero ID when ad tracking is limited,
 * no ID is available or the provider can't be reached.
 *
 * See [AdvertisingIdClient.getAdvertisingIdInfo]
 */
suspend fun getAdvertisingId(): String = withContext(Dispatchers.IO) {
  // Exceptions from the provider are logged and turned into the fallback ID, so callers get a
  // string instead of a thrown exception.
  try {
    val adInfo =
        AdvertisingIdClient.getAdvertisingIdInfo(SdkCore.getApplicationContext())
    // The real ID is returned only when tracking is not limited and the ID is non-null; otherwise
    // both flags are logged.
    if (!adInfo.isLimitAdTrackingEnabled && adInfo.id != null)
      // The !! is needed because id is a Java getter that is read again, so the null check above
      // can't smart-cast it.
      adInfo.id!!
    else {
      SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_GET_AD_ID.format(adInfo.isLimitAdTrackingEnabled, adInfo.id != null))
      "00000000-0000-0000-0000-000000000000"
    }
  } catch (e: Exception) {
    SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_CONNECT_TO_AD_ID_PROVIDER.format(e.message))
    "00000000-0000-0000-0000-000000000000"
  }
}
