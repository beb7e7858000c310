/*
 * Public entry point of the SDK: both initialize variants hand the context, the 36-character key,
 * the adapter version and the adapter name to SdkCore.initialize, which does the actual work and
 * reports an InitializationStatus.
 */
package com.eltetor.mobileadssdk

import android.content.Context
import androidx.annotation.Size
import com.eltetor.mobileadssdk.internal.SdkCore

object EltetorMobileAds {
  enum class InitializationStatus {
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE,
  }

  interface InitializationListener {
    /** Called when the SDK has finished initializing. */
    fun onInitializationComplete(status: InitializationStatus, message: String?)
  }

  @JvmStatic
  fun initialize(
    context: Context,
    @Size(min = 36, max = 36) apiKey: String,
    adapterVersion: String,
    adapterName: String,
    listener: InitializationListener?,
  ) {
    SdkCore.initialize(context, apiKey, adapterVersion, adapterName, listener)
  }

  /**
   * Wraps a Kotlin lambda in an InitializationListener, so callers without their own listener get
   * the same status and message.
   */
  @JvmStatic
  fun initializeWithCallback(
    context: Context,
    @Size(min = 36, max = 36) apiKey: String,
    adapterVersion: String,
    adapterName: String,
    onComplete: (InitializationStatus, String?) -> Unit,
  ) = initialize(
    context,
    apiKey,
    adapterVersion,
    adapterName,
    object : InitializationListener {
      override fun onInitializationComplete(status: InitializationStatus, message: String?) {
        onComplete(status, message)
      }
    },
  )

  /**
   * DataDogProvider logs this version string at startup.
   */
  @JvmStatic
  val version = "2.0.0"
}
