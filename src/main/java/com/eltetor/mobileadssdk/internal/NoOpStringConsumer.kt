/*
 * A string callback that ignores its argument and does nothing.
 */
package com.eltetor.mobileadssdk.internal

internal object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(error: String) {}
}
