/*
 * Any gravity other than exactly Gravity.TOP counts as bottom: TOP|CENTER_HORIZONTAL (0x31)
 * differs from TOP (0x30), so it sets the bottom margin.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps room for a banner beside the web view: its margin on the banner's side is the banner height.
 */
object BannerPositioner {
    fun applyBannerMargin(webView: View, activity: Activity, heightPx: Int, gravity: Int) {
        val params = webView.layoutParams as FrameLayout.LayoutParams
        if (gravity == Gravity.TOP) params.topMargin = heightPx else params.bottomMargin = heightPx
        // Setting the params again makes the view lay out with the new margin.
        webView.layoutParams = params
    }
}
