/*
 * Reports an initialization failure with the stored message to an optional listener; invoking
 * returns null when no listener is set.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.EltetorMobileAds

internal class InitializationFailContinuation(
    private val callback: EltetorMobileAds.InitializationListener?,
    private val message: String) {

    suspend operator fun invoke(): Unit? {
        return callback?.onInitializationComplete(EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE, message)
    }
}
