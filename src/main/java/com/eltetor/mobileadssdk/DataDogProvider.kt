package com.eltetor.mobileadssdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.datadog.android.DatadogSite
import com.datadog.android.privacy.TrackingConsent
import logging.Logger2
import v1.c
import w1.a_2
import w1.b_2

// Initialization magic
internal class DataDogProvider : ContentProvider() {
  /**
   * Runs when the system creates this provider, so logging is set up without any call from the
   * host app. Every exception is caught and logged, so a logging failure never stops the process
   * from starting.
   */
  override fun onCreate(): Boolean {
    try {
      Logger2.info("BMAS", "Eltetor Mobile Ads ${EltetorMobileAds.version}")

      // If context is not yet attached, only a warning is logged and logging stays uninitialized.
      context?.let {
        val configuration = a_2.a_3(true, true, true, false)
          .b(DatadogSite.EU1)
          .a()

        // Initializing datadog logging.
        c.d(
          it,
          b_2("<DATADOG_CLIENT_TOKEN>", "release", "", ""),
          configuration,
          TrackingConsent.GRANTED
        )
        Logger2.info("BMAS", "DataDog initialized")
      } ?: run {
        Logger2.warn("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message)
      }
    } catch (e: Exception) {
      Logger2.error("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message, e)
    }
    // Reports the provider as not loaded, since it serves no data.
    return false
  }

  /**
   * All data operations are no-ops: queries and type lookups return null, and writes change
   * nothing.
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
