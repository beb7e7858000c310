package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Forwards clicks to the wrapped listener.
 */
internal class ClickForwarder(
    private val clickListener: (String?, Point) -> Unit
) : (String?, Point) -> Unit by clickListener
