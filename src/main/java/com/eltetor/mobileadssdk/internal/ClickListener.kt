package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/** A click on an ad resource: the clicked element's id (null for an image) and where. */
internal typealias ClickListener = (String?, Point) -> Unit
