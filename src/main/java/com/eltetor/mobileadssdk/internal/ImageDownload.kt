/*
 * Downloads an image within a time limit and hands the result to an ImageViewTarget. A timeout or
 * an empty body goes to its onError with a formatted message. Otherwise the bytes are decoded and
 * set on the target on the main thread.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import vast.ImageViewTarget

/**
 * A null response from withTimeoutOrNull means the timeout expired before the request finished.
 */
internal suspend fun downloadImage(timeoutMillis: Long, callbackView: ImageViewTarget, imageUrl: String) {
    val response =
            withTimeoutOrNull(timeoutMillis) { HttpClient.makeByteArrayRequest(imageUrl, 1, null) }
    when {
        response == null ->
            callbackView.onError.invoke(
                    ErrorMessage.IMAGE_DOWNLOADING_TIMED_OUT.format(timeoutMillis)
            )
        // A response without a body reports its status code and message instead of a bitmap.
        response.payload == null ->
            callbackView.onError.invoke(
                    ErrorMessage.COULD_NOT_DOWNLOAD_IMAGE.format(
                            response.code,
                            response.message
                    )
            )
        else ->
            withContext(Dispatchers.Main) {
                // decodeByteArray returns null for bytes it can't decode, and that null is passed
                // to setImageBitmap as is.
                val bitmap =
                        BitmapFactory.decodeByteArray(
                                response.payload,
                                0,
                                response.payload.size
                        )
                callbackView.setImageBitmap(bitmap)
            }
    }
}
