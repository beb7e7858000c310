/*
 * The finishing flag is taken as given rather than read from the context, so callers pass the
 * activity's current state. When it is true, nothing is shown and neither callback can run.
 */
package com.fenrivel.utils.helpers

import android.content.Context

object AlertHelper {

    /**
     * Alert.show, unless the screen that would hold the alert is finishing.
     */
    @JvmStatic
    fun showAlert(
        title: String, message: String, positive: String, positiveCallback: Runnable,
        negative: String?, negativeCallback: Runnable?, context: Context, isFinishing: Boolean
    ) {
        if (!isFinishing) {
            Alert.show(title, message, positive, positiveCallback, negative, negativeCallback, context)
        }
    }
}
