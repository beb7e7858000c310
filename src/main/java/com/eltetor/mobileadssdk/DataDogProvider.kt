/*
 * Starts Datadog logging as a side effect of ContentProvider creation, after logging the SDK
 * version. When a Context is present it builds an EU1-site configuration and initializes Datadog
 * with granted tracking consent. A null context is logged as a warning and any exception as an
 * error, so startup of the host app continues either way. Every data method is an inert stub
 * returning null or 0.
 */
package com.eltetor.mobileadssdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.datadog.android.DatadogSite
import com.datadog.android.privacy.TrackingConsent
import logging.SdkLogger
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials

// Initialization magic
internal class DataDogProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    try {
      SdkLogger.info("BMAS", "Eltetor Mobile Ads ${EltetorMobileAds.version}")

      // A provider can be created with no Context attached; that case only logs
      // DATADOG_NOT_INITIALIZED and skips initialization.
      context?.let {
        val configuration = Configuration.Builder(true, true, true, false)
          .useSite(DatadogSite.EU1)
          .build()

        // Initializing datadog logging.
        Datadog.initialize(
          it,
          Credentials("<DATADOG_CLIENT_TOKEN>", "release", "", ""),
          configuration,
          TrackingConsent.GRANTED
        )
        SdkLogger.info("BMAS", "DataDog initialized")
      } ?: run {
        SdkLogger.warn("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message)
      }
    } catch (e: Exception) {
      // Failures from building the configuration or from Datadog.initialize end up here and are
      // logged, never rethrown.
      SdkLogger.error("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message, e)
    }
    return false
  }

  /**
   * The provider holds no data, so queries always yield no cursor.
   */
  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?
  ): Cursor? {
    return null
  }

  override fun getType(uri: Uri): String? {
    return null
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    return null
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<out String>?
  ): Int {
    return 0
  }
}
