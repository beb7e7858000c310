/*
 * Shared do-nothing action for places that need a callback with no arguments.
 */
package com.eltetor.mobileadssdk.internal

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
