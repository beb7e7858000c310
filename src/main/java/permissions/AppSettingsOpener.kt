/*
 * NEW_TASK lets any context start the settings screen, and because the package name is a
 * parameter, another app's page can be opened too.
 */
package permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the system's settings screen of an app. */
object AppSettingsOpener {
    @JvmStatic
    fun open(context: Context, packageName: String) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
