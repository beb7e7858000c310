package app.attribution

import android.content.Context
import android.net.Uri

/**
 * The attribution service that the app reports to (bound in Koin by AttributionModule).
 */
interface AttributionApi {
    fun processDeeplink(context: Context, uriData: Uri)
}
