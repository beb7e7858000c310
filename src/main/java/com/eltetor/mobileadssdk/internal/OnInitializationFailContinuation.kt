/*
 * Stores the given result, then passes itself to SdkCore.reportFailure with no callback or message
 * and returns its result.
 */
package com.eltetor.mobileadssdk.internal

internal class OnInitializationFailContinuation(private val service: SdkCore) {

    private var result: Any? = null

    suspend operator fun invoke(result: Any?): Any? {
        this.result = result

        return service.reportFailure(callback = null, message = null, continuation = this)
    }
}
