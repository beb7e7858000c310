/*
 * Joins the STORE_SCHEME resource and the package name with no separator and opens that URI.
 */
package com.fenrivel.utils.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.tamatem.vipbaloot.R

object StoreRedirector {

    /**
     * Opens the app's store page: STORE_SCHEME followed by the package name.
     */
    @JvmStatic
    fun redirect(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.STORE_SCHEME) + context.packageName))
        // NEW_TASK lets a non-activity context start it; if no installed app handles the URI,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
